/*
 * Binds each income detail item to one row of item_ncome_detail, showing its type, time and
 * amount. Refunds show a grey negative amount, and every other entry shows a green positive one.
 */
package com.vellalor.doctorplus.ui.home.mine.income.detail.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.home.mine.income.detail.bean.DoctorGetDetailItemBean

class IncomeDetailAdapter (dataList: MutableList<DoctorGetDetailItemBean>?) :
    BaseQuickAdapter<DoctorGetDetailItemBean, BaseViewHolder>(R.layout.item_ncome_detail, dataList){
    override fun convert(helper: BaseViewHolder, item: DoctorGetDetailItemBean?) {
        item?.let {
            helper.setText(R.id.get_type_str, item.getTypeStr)
            helper.setText(R.id.occur_time_str, item.occurTimeStr)
            //根据退款还是入账 设置金额和颜色
            val moneyTv = helper.getView<TextView>(R.id.get_cash)
            // Only isTui == 1 counts as a refund; any other value, such as 0 or -1, takes the
            // credit branch.
            if (item.isTui == 1){
                //退款 减少金额 灰色
                moneyTv.setTextColor(0xFF999999.toInt())
                // %.2f keeps two decimals, so a getCash of 12.5 shows as -12.50.
                helper.setText(R.id.get_cash, String.format("-%.2f", item.getCash))
            }else{
                //入账 增加金额 绿色
                moneyTv.setTextColor(0xFF1AAD19.toInt())
                helper.setText(R.id.get_cash, String.format("+%.2f", item.getCash))
            }
        }
    }
}

/*
 * Binds each Western-medicine template item to a row showing its name, specification, usage text
 * and a quantity badge. The item's flags decide whether the OTC marker is shown, and its stock
 * decides the badge text and the row background. Null items leave the row unbound.
 */
package com.vellalor.doctorplus.ui.template.rxdetail.adapter

import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateGoodBean

class RxTemplateDetailWestAdapter(dataList: List<RxTemplateGoodBean>) :
    BaseQuickAdapter<RxTemplateGoodBean, BaseViewHolder>(
        R.layout.item_rxtemplate_detail_west,
        dataList
    ) {
    override fun convert(helper: BaseViewHolder, item: RxTemplateGoodBean?) {
        item?.let {
            val layout = helper.getView<LinearLayout>(R.id.layout_left)
            val flag = helper.getView<TextView>(R.id.flag)
            // Any otcFlag other than 1, including 0, hides the marker.
            helper.setVisible(R.id.otc_flag, item.otcFlag==1)
            helper.setText(R.id.tv_search_western_medicine_name, it.name)
            helper.setText(
                R.id.tv_search_western_medicine_specification,
                "规格： ${it.specification}"
            )
            // For that literal perUnit, the per-dose number is left out, giving usage, frequency,
            // "/", unit and days. Otherwise the number comes before the unit.
            helper.setText(R.id.tv_western_medicine_method, if(it.perUnit=="涂抹适量") {
                String.format("用法用量：%s  %s/%s，共%d天", it.usageName, it.frequencyRemark, it.perUnit, it.days)
            } else {
                String.format("用法用量：%s  %s/%d%s，共%d天", it.usageName, it.frequencyRemark, it.perNumber, it.perUnit, it.days)
            })
            // A stock of exactly 0 replaces the xN quantity with the out-of-stock label.
            flag.text = if (it.goodStock != 0L){
                String.format("x%d", it.number)
            } else {
                "无库存"
            }
            // Uses the same stock test as the badge, so out-of-stock rows get a translucent black
            // tint instead of white.
            layout.setBackgroundColor(if(it.goodStock!=0L) Color.WHITE else 0x33000000)
        }
    }
}

/*
 * Renders western medicine search results in two modes chosen by unshowGoodsqty. One mode hides
 * factory and stock and judges availability by flag alone. The other shows stock and the o2oLimit
 * line and also treats zero stock as unavailable. An unavailable row shows the flag notice over
 * the other background color.
 */
package com.vellalor.doctorplus.ui.prescription.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.data.WesternMedicine

//unshowGoodsqty为true时不显示厂家和库存
class SearchWesternMedicineAdapter(private val unshowGoodsqty:Boolean,dateList: MutableList<WesternMedicine>): BaseQuickAdapter<WesternMedicine,BaseViewHolder>(R.layout.item_search_western_medicine,dateList) {
    override fun convert(helper: BaseViewHolder, item: WesternMedicine?) {
        item?:return
        val layout_left=helper.getView<LinearLayout>(R.id.layout_left)
        val flag=helper.getView<TextView>(R.id.flag)
        // setVisible leaves the OTC badge's space in place when hidden, unlike setGone.
        helper.setVisible(R.id.otc_flag,item.otcFlag==1)
        helper.setText(R.id.tv_search_western_medicine_name,item.itemDescSecondary)
        helper.setText(R.id.tv_search_western_medicine_specification,"规格： ${item.itemSpec}")
        helper.setText(R.id.factory,"厂家：%s".format(item.factory))
        helper.setText(R.id.good_stock,"库存：%d".format(item.goodsqty))
        // flag 0 yields the not-in-library notice naming the customer_service string. Any other
        // flag gets 无库存, and the branches below decide whether the notice is visible at all.
        flag.text=if (item.flag==0)   "该药物暂未加入药品库，\n您确实需要开具该药物可\n联系%s".format(mContext.getString(R.string.customer_service)) else "无库存"

        if(unshowGoodsqty){
            helper.setGone(R.id.factory,false)
            helper.setGone(R.id.good_stock,false)
            // In this mode only flag 1 counts as available, which hides the notice and sets
            // 0xFFFFFFFF. Stock is ignored, so flag 1 with goodsqty 0 still looks available.
            flag.visibility=if (item.flag==1)   View.GONE else View.VISIBLE
            layout_left.setBackgroundColor(if (item.flag==1) 0xFFFFFFFF.toInt() else 0x33000000)
        }else{
            helper.setText(R.id.o2o_limit,"药速达限购%d盒".format(item.o2oLimit))
            // An o2oLimit of -1 hides the limit line entirely; any other value, including 0, is
            // shown.
            helper.setGone(R.id.o2o_limit,item.o2oLimit!=-1)
            // Here a row is available only with flag 1 and non-zero goodsqty. For example, flag 1
            // with goodsqty 0 shows 无库存 on the 0x33000000 background.
            flag.visibility=if ((item.flag==1&&item.goodsqty!=0L)||unshowGoodsqty)   View.GONE else View.VISIBLE
            layout_left.setBackgroundColor(if ((item.flag==1&&item.goodsqty!=0L)||unshowGoodsqty) 0xFFFFFFFF.toInt() else 0x33000000)
        }
    }
}

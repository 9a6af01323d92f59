/*
 * Binds one western-medicine entry to a share-order row. It fills in the name, quantity, maker,
 * spec and a composed usage line, and toggles the OTC marker. It also registers the delete and
 * edit views, so taps on them reach the adapter's child-click listener.
 */
package com.vellalor.doctorplus.ui.share.westorder.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.data.WesternMedicine

class WestShareorderAdapter(dataList: List<WesternMedicine> ) : BaseQuickAdapter<WesternMedicine, BaseViewHolder>(R.layout.item_west_shareorder, dataList){

    override fun convert(helper: BaseViewHolder, item: WesternMedicine?) {

        // A null item leaves the row's views as they are.
        if (item != null){
            with(helper){
                addOnClickListener(R.id.img_delete_western_medicine)
                    .addOnClickListener(R.id.edit)
                // The OTC flag view is shown when otcFlag equals 1 and hidden otherwise.
                setGone(R.id.otc_flag, item.otcFlag == 1)
                setText(R.id.tv_western_medicine_name, item.itemDescSecondary)
                setText(R.id.tv_western_medicine_num, "x"+item.num.toString())
                setText(R.id.factory, String.format("厂家：%s", item.factory))
                setText(R.id.tv_western_medicine_specification, "规格： "+item.itemSpec)

                var value = ""
                // When perUnit is exactly 涂抹适量, the per-dose amount is left out. Otherwise perNum
                // is inserted with one decimal: usage 口服, frequency 每日三次, perNum 0.5, perUnit 片
                // and day 7 give 用法用量：口服  每日三次/0.5片，共7天.
                if (item.perUnit == "涂抹适量") {
                    value =  String.format("用法用量：%s  %s/%s，共%d天", item.usage, item.frequency, item.perUnit, item.day)
                }else {
                    value =  String.format("用法用量：%s  %s/%.1f%s，共%d天", item.usage, item.frequency, item.perNum, item.perUnit, item.day)
                }

                setText(R.id.tv_western_medicine_usage,value)
            }
        }


    }

}

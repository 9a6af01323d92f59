/*
 * Renders the western medicines chosen for a prescription: name, quantity, specification and a
 * composed usage line. The delete icon is exposed to the host as a child click.
 */
package com.vellalor.doctorplus.ui.prescription.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.data.WesternMedicine

class PrescribeWesternMedicineAdapter(dateList: MutableList<WesternMedicine>): BaseQuickAdapter<WesternMedicine,BaseViewHolder>(R.layout.adapter_prescribe_western_medicine,dateList) {
    override fun convert(helper: BaseViewHolder, item: WesternMedicine?) {
        item?:return
        helper.setText(R.id.tv_western_medicine_name,item.itemDescSecondary)
        helper.setText(R.id.tv_western_medicine_num,"x"+item.num.toString())
        helper.setText(R.id.tv_western_medicine_specification,"规格： ${item.itemSpec}")
        // When perUnit is the apply-an-appropriate-amount text, no dose number is printed.
        // Otherwise perNum is shown with one decimal, e.g. usage 口服, frequency 每日3次, perNum 2.0,
        // perUnit 片, day 3 gives "用法用量：口服  每日3次/2.0片，共3天". %.1f needs a floating perNum and %d an
        // integer day, or format throws.
        val usage = if(item.perUnit == "涂抹适量"){
            "用法用量：%s  %s/%s，共%d天".format(item.usage,item.frequency,item.perUnit,item.day)
        }else{
            "用法用量：%s  %s/%.1f%s，共%d天".format(item.usage,item.frequency,item.perNum,item.perUnit,item.day)
        }
        helper.setText(R.id.tv_western_medicine_usage,usage)

        helper.addOnClickListener(R.id.img_delete_western_medicine)
    }
}

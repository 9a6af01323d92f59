/*
 * Lists the western medicines of a prescription being submitted. Each row shows name, count,
 * specification and a usage line built from usageName, frequencyRemark, perNumber, perUnit and
 * days.
 */
package com.vellalor.doctorplus.ui.prescription.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.bean.PostPrescriptionGoodsinfo

/**
 * 处方西药列表adapter
 */
class PrescriptionWesternMedicineAdapter(dateList: MutableList<PostPrescriptionGoodsinfo>) : BaseQuickAdapter<PostPrescriptionGoodsinfo, BaseViewHolder>(R.layout.adapter_prescripion_western_medicine, dateList) {
    override fun convert(helper: BaseViewHolder, item: PostPrescriptionGoodsinfo?) {
        item?:return
        helper.setText(R.id.tv_medicine_name,item.name)
        helper.setText(R.id.tv_medicine_num,"x"+item.number.toString())
        helper.setText(R.id.tv_medicine_specification,"规格： ${item.specification}")
        // The apply-an-appropriate-amount unit omits the dose count. Otherwise perNumber is
        // printed with %d, so it and days must be integer types; e.g. perNumber 1, perUnit 片, days
        // 7 ends "/1片，共7天".
        val usage = if(item.perUnit == "涂抹适量"){
            "用法用量：%s  %s/%s，共%d天".format(item.usageName,item.frequencyRemark,item.perUnit,item.days)
        }else{
            "用法用量：%s  %s/%d%s，共%d天".format(item.usageName,item.frequencyRemark,item.perNumber,item.perUnit,item.days)
        }
        helper.setText(R.id.tv_medicine_usage,usage)


    }
}

/*
 * Shows the western medicines in a prescription's detail view. Each row copies name, count,
 * specification and usage text straight from PrescriptionGoodsinfo, and no clicks are registered.
 */
package com.vellalor.doctorplus.ui.prescription.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.data.PrescriptionGoodsinfo

/**
 * 处方详情西药列表adapter
 */
class PrescriptionDetailWesternMedicineAdapter(dateList: MutableList<PrescriptionGoodsinfo>) : BaseQuickAdapter<PrescriptionGoodsinfo, BaseViewHolder>(R.layout.adapter_prescripion_western_medicine, dateList) {
    override fun convert(helper: BaseViewHolder, item: PrescriptionGoodsinfo?) {
        item?:return
        helper.setText(R.id.tv_medicine_name,item.name)
        helper.setText(R.id.tv_medicine_num,"x"+item.number.toString())
        helper.setText(R.id.tv_medicine_specification,"规格： ${item.specification}")
        // Usage arrives here as one prebuilt string, unlike the adapters that format usage,
        // frequency and dose themselves.
        helper.setText(R.id.tv_medicine_usage,"用法用量： ${item.usageAndDosage}")


    }
}

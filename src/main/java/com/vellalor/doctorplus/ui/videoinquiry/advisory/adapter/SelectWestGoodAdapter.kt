/*
 * Lists the western medicines picked for a prescription, showing name, spec, a usage line and the
 * quantity, with a delete control routed to the adapter's child-click listener.
 */
package com.vellalor.doctorplus.ui.videoinquiry.advisory.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.videoinquiry.advisory.bean.MedicineUsageBean

/**
 * @FunctionDescription:This is SelectWestGoodAdapter.
 */
class SelectWestGoodAdapter(dataList: MutableList<MedicineUsageBean>) :
        BaseQuickAdapter<MedicineUsageBean, BaseViewHolder>(R.layout.item_video_selectwest, dataList) {


    override fun convert(helper: BaseViewHolder, item: MedicineUsageBean?) {
        helper.addOnClickListener(R.id.delete)
        item?.apply {
            helper.setText(R.id.name, name)
            helper.setText(R.id.specification, String.format("规格：%s", specification))
            var medicine = ""
            // For the "apply a suitable amount" unit the per-dose number is left out; otherwise
            // e.g. usage 口服, frequency 每日3次, perNum 2, perUnit 片 and day 7 give "用法用量：口服
            // 每日3次/2片，共7天".
            if (perUnit == "涂抹适量") {
                medicine = String.format("用法用量：%s  %s/%s，共%d天", usage, frequency, perUnit, day)
            } else {
                medicine = String.format("用法用量：%s  %s/%d%s，共%d天", usage, frequency, perNum, perUnit, day)
            }
            helper.setText(R.id.medicine, medicine)
            helper.setText(R.id.num, String.format("x%d", num))
        }
    }
}

/*
 * Fills each PrescriptionGoodsinfo row with four texts: name, quantity, specification and usage.
 * When grayColor is true, all four are painted gray.
 */
package com.vellalor.doctorplus.ui.prescription.sharerxdetail.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.data.PrescriptionGoodsinfo

class ShareWestAdapter(
    dataList: MutableList<PrescriptionGoodsinfo>,
    private val grayColor: Boolean
) : BaseQuickAdapter<PrescriptionGoodsinfo, BaseViewHolder>(R.layout.item_share_west, dataList) {

    override fun convert(helper: BaseViewHolder, item: PrescriptionGoodsinfo?) {
        item?.let {
            // A middle dot goes before the name, e.g. "Aspirin" shows as "·Aspirin".
            val nameTitle = "·${it.name}"
            helper.setText(R.id.name, nameTitle)
            // Quantity gets an x prefix, e.g. 3 becomes "x3".
            val numberTitle = String.format("x%d", it.number)
            helper.setText(R.id.number, numberTitle)
            // Specification and usage lines put fixed labels before the raw values.
            val specificationTitle = "规格：${it.specification}"
            helper.setText(R.id.specification, specificationTitle)
            val usageAndDosageTitle = "用法用量：${it.usageAndDosage}"
            helper.setText(R.id.usage_and_dosage, usageAndDosageTitle)
            // grayColor is fixed for the adapter's lifetime, so every row gets the same colouring.
            if (grayColor) {
                helper.setTextColor(R.id.name, 0xFF999999.toInt())
                helper.setTextColor(R.id.number, 0xFF999999.toInt())
                helper.setTextColor(R.id.specification, 0xFF999999.toInt())
                helper.setTextColor(R.id.usage_and_dosage, 0xFF999999.toInt())
            }
        }
    }
}

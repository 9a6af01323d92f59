/*
 * Binds each PrescriptionGoodsinfo row to its name and a combined amount label. When grayColor is
 * true, both texts are painted gray.
 */
package com.vellalor.doctorplus.ui.prescription.sharerxdetail.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.data.PrescriptionGoodsinfo

class ShareChineseAdapter(
    dataList: MutableList<PrescriptionGoodsinfo>,
    private val grayColor: Boolean
) : BaseQuickAdapter<PrescriptionGoodsinfo, BaseViewHolder>(R.layout.item_share_chinese, dataList) {

    override fun convert(helper: BaseViewHolder, item: PrescriptionGoodsinfo?) {
        item?.let {
            helper.setText(R.id.name, it.name)
            // Joins amount and unit with no space, e.g. 10 and "g" give "10g".
            val perTitle = String.format("%d%s", it.perNumber, it.perUnit)
            helper.setText(R.id.per, perTitle)
            if (grayColor){
                // The ARGB literal does not fit in an Int, so Kotlin types it as Long; toInt()
                // yields the opaque gray color int.
                helper.setTextColor(R.id.name, 0xFF999999.toInt())
                helper.setTextColor(R.id.per, 0xFF999999.toInt())
            }

        }
    }
}

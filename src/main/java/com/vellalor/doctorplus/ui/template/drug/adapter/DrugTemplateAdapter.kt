/*
 * Binds each drug template into a list row: every text is filled first, then the isChinese flag,
 * fixed for the adapter's lifetime, decides what shows. With the flag set only the name stays on a
 * white row; otherwise spec, manufacturer and stock show, an out-of-stock row gets a marker and a
 * dimmed background, and a limit tip appears while stock remains.
 */
package com.vellalor.doctorplus.ui.template.drug.adapter

import android.annotation.SuppressLint
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.template.drug.bean.DrugTemplateBean

class DrugTemplateAdapter(private val isChinese: Boolean, dataList: MutableList<DrugTemplateBean>) : BaseQuickAdapter<DrugTemplateBean, BaseViewHolder>(R.layout.item_drug_template, dataList) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: DrugTemplateBean?) {
        item?.run {
            val leftLayout = helper.getView<LinearLayout>(R.id.layout_left)
            helper.setText(R.id.good_name, name)
            helper.setText(R.id.factory, String.format("厂家：%s", factory))
            helper.setText(R.id.item_spec, String.format("规格：%s", specification))
            helper.setText(R.id.good_stock, String.format("库存：%d", goodStock))
            helper.setGone(R.id.item_spec, !isChinese)

            // Both branches set every visibility and the background because row holders are reused
            // and would otherwise keep a previous item's state.
            if (isChinese) {
                helper.setGone(R.id.otc_flag, false)
                helper.setGone(R.id.factory, false)
                helper.setGone(R.id.good_stock, false)
                helper.setGone(R.id.flag, false)
                leftLayout.setBackgroundColor(0xFFFFFFFF.toInt())
                helper.setGone(R.id.stock_tips, false)
            } else {
                if (goodStock != 0L) {
                    helper.setText(R.id.stock_tips, String.format("药速达限购%d盒", o2oLimit))
                    // An o2oLimit of -1 hides the tip; for example, stock 5 and limit 3 shows it
                    // with the number 3.
                    helper.setGone(R.id.stock_tips, o2oLimit != -1)
                } else {
                    helper.setGone(R.id.stock_tips, false)
                }

                helper.setGone(R.id.factory, true)
                helper.setGone(R.id.good_stock, true)
                // Unlike the setGone calls, setVisible leaves the badge's space in place when
                // hidden.
                helper.setVisible(R.id.otc_flag, otcFlag == 1)
                helper.setGone(R.id.flag, goodStock == 0L)
                leftLayout.setBackgroundColor(if (goodStock != 0L) 0xFFFFFFFF.toInt() else 0x33000000)
            }
        }
    }
}

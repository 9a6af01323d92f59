/*
 * Renders the selectable evaluation labels, each showing its label text and its count in
 * parentheses. The background and both text colors switch on the bean's selected flag.
 */
package com.vellalor.doctorplus.ui.home.mine.evaluation.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.home.mine.evaluation.bean.EvaluationTagBean

class EvaluationTagAdapter(dataList: List<EvaluationTagBean>?) : BaseQuickAdapter<EvaluationTagBean, BaseViewHolder>(R.layout.item_evaluation_tag, dataList) {
    override fun convert(helper: BaseViewHolder, item: EvaluationTagBean?) {
        item?.also { bean ->
            helper.also { holder ->
                holder.itemView.setBackgroundResource(
                    if (bean.selected) {
                        R.drawable.bg_stroke_round5_red
                    } else {
                        R.drawable.bg_round5_white
                    })
                holder.getView<TextView>(R.id.tag_text).apply {
                    // Label and count share the same pair of colors, so both change together when
                    // selected flips. The row only repaints once the adapter rebinds it.
                    setTextColor(if (bean.selected) 0xFF1AAD19.toInt() else 0xFF888888.toInt())
                }
                holder.getView<TextView>(R.id.tag_count).apply {
                    setTextColor(if (bean.selected) 0xFF1AAD19.toInt() else 0xFF888888.toInt())
                }
                holder.setText(R.id.tag_text, bean.label)
                // count is a Long and %d formats it, so 12 shows as (12).
                holder.setText(R.id.tag_count, "(%d)".format(bean.count))
            }
        }
    }
}

/*
 * Shows plain label strings, one text view per item; EvaluationItemAdapter uses it as the nested
 * grid inside each evaluation row.
 */
package com.vellalor.doctorplus.ui.home.mine.evaluation.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R

class EvaluationTagTextAdapter(dataList: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_evaluation_tag_text, dataList) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        item?.also { tag ->
            helper.also { holder ->
                holder.setText(R.id.tag_text, tag)
            }
        }
    }
}

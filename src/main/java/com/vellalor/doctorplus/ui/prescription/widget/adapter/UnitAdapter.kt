/*
 * Renders a string list as single-choice rows, outlining the selected row with a green rounded
 * stroke and the others with gray. Selection starts at the first row and moves only through
 * changeSelect.
 */
package com.vellalor.doctorplus.ui.prescription.widget.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R

class UnitAdapter(dataList: List<String>): BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_remark,dataList) {
    private var selectedPosition = 0
    fun changeSelect(position: Int){
        // An index at or beyond the list size is ignored, so the previous selection stays and no
        // redraw happens.
        if(position<data.size){
            selectedPosition = position
            notifyDataSetChanged()
        }
    }

    val selected get() = selectedPosition

    override fun convert(helper: BaseViewHolder, item: String?) {
        item?.let {
            helper.setBackgroundRes(R.id.item_view,if(helper.adapterPosition==selectedPosition) R.drawable.bg_stroke_round5_green else R.drawable.bg_stroke_round5_gray)
            helper.setText(R.id.remark,item)
        }
    }
}

/*
 * Renders a string list as single-choice rows, giving the row whose adapter position equals
 * selectedPosition a selected background image and every other row a gray rounded stroke. The
 * first row starts selected.
 */
package com.vellalor.doctorplus.ui.prescription.widget.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R

/**
 * @Description: 常用语
 */
class RemarkAdapter(dataList: List<String>): BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_remark,dataList) {
    private var selectedPosition = 0
    fun changeSelect(position: Int){
        if(position<data.size){
            selectedPosition = position
            // Rebinds every row, so the old highlight is cleared and the new one is drawn.
            notifyDataSetChanged()
        }
    }

    val selected get() = selectedPosition

    override fun convert(helper: BaseViewHolder, item: String?) {
        item?.let {
            helper.setBackgroundRes(R.id.item_view,if(helper.adapterPosition==selectedPosition) R.mipmap.icon_bg_selected else R.drawable.bg_stroke_round5_gray)
            helper.setText(R.id.remark,item)
        }
    }
}

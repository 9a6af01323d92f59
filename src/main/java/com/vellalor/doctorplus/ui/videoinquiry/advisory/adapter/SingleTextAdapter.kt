package com.vellalor.doctorplus.ui.videoinquiry.advisory.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R

/**
 * 描述　: 单文本适配器
 */
class SingleTextAdapter(dataList: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_single_text, dataList) {
    /**
     * Shows each string of the list in the text view of item_single_text.
     */
    override fun convert(helper: BaseViewHolder, item: String?) {
        // A null item leaves the recycled row's previous text in place.
        if (item != null) {
            helper.setText(
                R.id.text,
                item
            )
        }
    }

}

/*
 * Binds phrase beans to rows of the item_select_phrases layout, showing each phrase's text and
 * making the delete area and the whole row clickable.
 */
package com.vellalor.doctorplus.ui.chatinquiry.detail.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.PhrasesBean

class SelectPhrasesAdapter(dataList: MutableList<PhrasesBean>?) :
    BaseQuickAdapter<PhrasesBean, BaseViewHolder>(R.layout.item_select_phrases,dataList){

    override fun convert(helper: BaseViewHolder, item: PhrasesBean?) {

        // These click targets are registered before the null check, so a row with a null item
        // still reports taps on both views.
        helper?.addOnClickListener(R.id.layout_delete)
            ?.addOnClickListener(R.id.item_view)
        item?.let {
            helper.addOnClickListener()
            helper.setText(R.id.phrase,it.phrase)
        }

    }
}

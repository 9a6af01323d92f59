/*
 * Shows each String as an item_message row; convert sets nothing on the holder, so every row looks
 * the same whatever its string.
 */
package com.vellalor.doctorplus.ui.home.message.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R

class MessageAdapter(dataList: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_message, dataList) {


    override fun convert(helper: BaseViewHolder, item: String?) {

    }

}

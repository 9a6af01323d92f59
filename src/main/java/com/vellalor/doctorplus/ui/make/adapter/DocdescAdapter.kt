/*
 * Binds a list of doctor advice strings into item_docdesc rows. Each string is written into
 * docdesc_text, and the select view is registered as a child click target.
 */
package com.vellalor.doctorplus.ui.make.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R

class DocdescAdapter(dataList: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_docdesc,dataList) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        // Null entries bind nothing to the row.
        item?.apply {
            helper.addOnClickListener(R.id.select)
            helper.setText(R.id.docdesc_text,this)
        }
    }
}

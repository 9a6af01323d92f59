/*
 * Draws one letter item per SandInitialsCityBean in item_initials_city. The selected flag picks
 * the blue or white oval background and the text color, so changing it needs a rebind to show.
 */
package com.vellalor.doctorplus.ui.share.selectstore.selectcity.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.share.selectstore.selectcity.bean.SandInitialsCityBean

class InitialsCityAdapter(dataList: List<SandInitialsCityBean>?): BaseQuickAdapter<SandInitialsCityBean, BaseViewHolder>(R.layout.item_initials_city, dataList) {
    override fun convert(helper: BaseViewHolder, item: SandInitialsCityBean?) {
        item?.let {
            helper.setText(R.id.initials, it.index)
            helper.setBackgroundRes(R.id.item_view, if (it.selected) R.drawable.bg_oval_blue else R.drawable.bg_oval_white)
            // The hex literals are Long, so toInt() narrows them to the opaque ARGB Int that
            // setTextColor takes.
            helper.setTextColor(R.id.initials, if (it.selected) 0xFFFFFFFF.toInt() else 0xFF999999.toInt())
        }
    }
}

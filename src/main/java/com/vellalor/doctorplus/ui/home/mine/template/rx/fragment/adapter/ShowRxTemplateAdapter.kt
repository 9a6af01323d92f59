/*
 * Binds each RxTemplateBean to an item_show_rx_template row with its name and drug count, and
 * registers the delete and edit areas as child clicks that BaseQuickAdapter passes to its
 * child-click listener.
 */
package com.vellalor.doctorplus.ui.home.mine.template.rx.fragment.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.template.rx.bean.RxTemplateBean

class ShowRxTemplateAdapter(dataList: MutableList<RxTemplateBean>?) :
    BaseQuickAdapter<RxTemplateBean, BaseViewHolder>(R.layout.item_show_rx_template, dataList) {
    override fun convert(helper: BaseViewHolder, item: RxTemplateBean?) {
        if (item != null) {
            helper.addOnClickListener(R.id.layout_delete)
                .addOnClickListener(R.id.layout_edit)
            helper.setText(R.id.tv_name, item.rxName)
            // goodCount fills the %d slot, so a template holding 3 drugs shows 3 in this label.
            helper.setText(R.id.rx_goodcount, String.format("共%d种药", item.goodCount))
        }
    }
}

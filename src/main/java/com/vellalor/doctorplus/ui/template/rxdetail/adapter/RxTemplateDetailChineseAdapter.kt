/*
 * Binds each Chinese-medicine template item to a single text view. The view shows the item's name,
 * quantity and unit, and adds the item's remark on a second line when it has one. Null items leave
 * the row unbound.
 */
package com.vellalor.doctorplus.ui.template.rxdetail.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateGoodBean

class RxTemplateDetailChineseAdapter(dataList: List<RxTemplateGoodBean>) :
    BaseQuickAdapter<RxTemplateGoodBean, BaseViewHolder>(
        R.layout.item_rxtemplate_detail_chinese,
        dataList
    ) {
    override fun convert(helper: BaseViewHolder, item: RxTemplateGoodBean?) {
        item?.let {
            // The pieces are joined with no separators, so name "A", number 10 and unit "g" show
            // as "A10g". A non-empty remark adds a new line with the remark in full-width
            // brackets.
            val text = if (item.zyRemark.isNullOrEmpty()) String.format("%s%d%s", item.name, item.number, item.unit)
                            else  String.format("%s%d%s\n（%s）", item.name, item.number, item.unit, item.zyRemark)
            helper.setText(R.id.tv_zy_name, text)
        }
    }
}

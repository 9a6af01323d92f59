/*
 * Binds each goods item into a read-only row with its name, specification, a one-line usage
 * summary and the total count, registering only the delete button as a child click.
 */
package com.vellalor.doctorplus.ui.home.mine.template.rx.edit.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateGoodBean

class EditRxTemplateWestAdapter(dataList: List<RxTemplateGoodBean>) :
    BaseQuickAdapter<RxTemplateGoodBean, BaseViewHolder>(R.layout.item_edit_rx_template_west, dataList) {

    override fun convert(helper: BaseViewHolder, item: RxTemplateGoodBean?) {
        item ?: return
        helper.addOnClickListener(R.id.delete)
        helper.setText(R.id.goods_name, item.name)
        helper.setText(R.id.specification, "规格：%s".format(item.specification))
        // For this one unit the dose number is dropped and the unit is shown alone; otherwise the
        // number comes before the unit, so perNumber 2, perUnit "片" and days 3 give "…/2片，共3天".
        val usage = if (item.perUnit == "涂抹适量") {
            "用法用量：%s  %s/%s，共%d天".format(item.usage, item.frequencyRemark, item.perUnit, item.days)
        } else {
            "用法用量：%s  %s/%d%s，共%d天".format(item.usage, item.frequencyRemark, item.perNumber, item.perUnit, item.days)
        }
        helper.setText(R.id.usage, usage)
        // The total count gets an "x" prefix, so 5 shows as "x5".
        helper.setText(R.id.num, "x%d".format(item.number))
    }
}

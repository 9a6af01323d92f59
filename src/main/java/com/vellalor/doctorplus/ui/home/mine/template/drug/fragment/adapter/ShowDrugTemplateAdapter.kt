/*
 * Binds each DrugTemplateBean to an item_show_drug_template row, and the isChinese flag passed at
 * construction sets which parts of the row show.
 */
package com.vellalor.doctorplus.ui.home.mine.template.drug.fragment.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.template.drug.bean.DrugTemplateBean

class ShowDrugTemplateAdapter(private val isChinese: Boolean, dataList: MutableList<DrugTemplateBean>?) :
    BaseQuickAdapter<DrugTemplateBean, BaseViewHolder>(R.layout.item_show_drug_template, dataList) {
    override fun convert(helper: BaseViewHolder, item: DrugTemplateBean?) {
        item?.let {
            // Registering the delete button as a child click lets the adapter's owner handle
            // deletion in its item child click listener.
            helper.addOnClickListener(R.id.delete)
            if (isChinese) {
                helper.setGone(R.id.otc_flag, false)
            } else {
                // With otcFlag 1 the badge shows. With 0 it is hidden but keeps its space, because
                // setVisible uses invisible rather than gone.
                helper.setVisible(R.id.otc_flag, item.otcFlag == 1)
            }
            helper.setText(R.id.good_name, item.name)
            helper.setText(R.id.item_spec, String.format("规格：%s", item.specification))
            // The specification row is shown only in the Western medicine list.
            helper.setGone(R.id.item_spec, !isChinese)
        }
    }


}

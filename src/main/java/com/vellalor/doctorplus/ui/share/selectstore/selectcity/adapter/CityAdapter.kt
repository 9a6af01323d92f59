/*
 * Binds CityBean items into item_city rows, where a single list mixes letter headers and city
 * rows.
 */
package com.vellalor.doctorplus.ui.share.selectstore.selectcity.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.share.selectstore.selectcity.bean.CityBean

/**
 * 城市选择的adapter
 */
class CityAdapter(dataList: MutableList<CityBean>?) :
        BaseQuickAdapter<CityBean, BaseViewHolder>(R.layout.item_city, dataList) {
    override fun convert(helper: BaseViewHolder, item: CityBean?) {
        item?.let {
            // An empty code marks a header, so only the index text shows. For example, code ""
            // shows spellIndex and hides layout_city, while code "110100" hides the index and
            // shows the name.
            helper.setGone(R.id.index, it.code.isEmpty())
            helper.setGone(R.id.layout_city, it.code.isNotEmpty())
            helper.setText(R.id.index, it.spellIndex)
            helper.setText(R.id.city_name, it.name)
        }
    }
}

/*
 * Lists AMap PoiItem search results as item_poi_address rows showing title and snippet. A null
 * item skips binding, so a reused row keeps whatever text it last showed.
 */
package com.vellalor.doctorplus.ui.share.selectstore.entity.adapter

import com.amap.api.services.core.PoiItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R

class SearchAddressAdapter(dataList: List<PoiItem>?) : BaseQuickAdapter<PoiItem, BaseViewHolder>(R.layout.item_poi_address, dataList) {

    override fun convert(helper: BaseViewHolder, item: PoiItem?) {
        if (item != null) {
            helper.setText(R.id.title, item.title).setText(R.id.snippet, item.snippet)
        }
    }

}

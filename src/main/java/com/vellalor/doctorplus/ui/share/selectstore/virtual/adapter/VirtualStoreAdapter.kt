/*
 * Binds each VirtualStoreResponseData in the list to one item_virtual_store row, showing its store
 * name and remark.
 */
package com.vellalor.doctorplus.ui.share.selectstore.virtual.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.share.selectstore.virtual.bean.VirtualStoreResponseData

class VirtualStoreAdapter(dataList: List<VirtualStoreResponseData>?)
    : BaseQuickAdapter<VirtualStoreResponseData, BaseViewHolder>(R.layout.item_virtual_store, dataList){
    override fun convert(helper: BaseViewHolder, item: VirtualStoreResponseData?) {
        // A null item sets nothing, so the row's views keep whatever text they already held, such
        // as content from a recycled row.
        item?.let {
            helper.setText(R.id.store_name, it.storeName)
            helper.setText(R.id.store_no, it.remark)
        }
    }

}

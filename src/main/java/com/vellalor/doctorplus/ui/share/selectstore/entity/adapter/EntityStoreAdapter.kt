/*
 * Binds each StoreBean to an item_entity_store row with name, address, phone and distance.
 */
package com.vellalor.doctorplus.ui.share.selectstore.entity.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.share.selectstore.entity.bean.StoreBean

class EntityStoreAdapter(dataList: List<StoreBean>?) : BaseQuickAdapter<StoreBean, BaseViewHolder>(R.layout.item_entity_store, dataList) {

    override fun convert(helper: BaseViewHolder, item: StoreBean?) {
        if (item != null) {
            // Registering these ids sends taps on the row and on the phone field to the adapter's
            // child-click listener.
            helper.addOnClickListener(R.id.item_view).addOnClickListener(R.id.tel)
            helper.setText(R.id.name, item.name)
                    .setText(R.id.address, item.address)
                    .setText(R.id.tel, item.tel)
                    .setText(R.id.distance, String.format("距您%.2f千米", item.distance))
        }
    }

}

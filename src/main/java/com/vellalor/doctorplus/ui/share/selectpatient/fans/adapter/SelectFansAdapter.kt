/*
 * Binds fan entries into item_select_fans rows, showing nickname and mobile number. It registers
 * the select view so that taps on it reach the adapter's child-click listener.
 */
package com.vellalor.doctorplus.ui.share.selectpatient.fans.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.home.history.fans.bean.FansResponseBean

class SelectFansAdapter(dataList: List<FansResponseBean>) : BaseQuickAdapter<FansResponseBean, BaseViewHolder>(R.layout.item_select_fans, dataList) {
    override fun convert(helper: BaseViewHolder, item: FansResponseBean?) {
        // A null item skips all binding, including the click registration.
        item?.let {
            helper.addOnClickListener(R.id.select)
            helper.setText(R.id.name, item.nickName)
            helper.setText(R.id.phone, item.mobile)
        }
    }
}

/*
 * Binds past patients into item_select_patient_history rows, showing name and phone. It registers
 * the select view so that taps on it reach the adapter's child-click listener.
 */
package com.vellalor.doctorplus.ui.share.selectpatient.history.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.home.history.bean.MyPatientBean

class SelectPatientHistoryAdapter(dataList: List<MyPatientBean>) : BaseQuickAdapter<MyPatientBean, BaseViewHolder>(R.layout.item_select_patient_history, dataList) {
    override fun convert(helper: BaseViewHolder, item: MyPatientBean?) {
        // A null item skips all binding, including the click registration.
        item?.let {
            helper.addOnClickListener(R.id.select)
            helper.setText(R.id.name, item.name)
            helper.setText(R.id.phone, item.phone)
        }
    }
}

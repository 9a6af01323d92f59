/*
 * Binds each ConflictOrderBean to an item_handel_conflict row; BaseQuickAdapter calls convert for
 * each item it shows.
 */
package com.vellalor.doctorplus.ui.schedule.conflict.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.schedule.normal.bean.ConflictOrderBean

/**
 * The rows of the conflicting orders: the patient, and the booked day and time.
 */
class ConflictOrderAdapter(dataList: List<ConflictOrderBean>?) :
    BaseQuickAdapter<ConflictOrderBean, BaseViewHolder>(R.layout.item_handel_conflict, dataList) {

    override fun convert(helper: BaseViewHolder, item: ConflictOrderBean?) {
        item?.let {
            helper.setText(R.id.patient_name, it.patientName)
            // Two values are joined by one space, e.g. sex "男" and age "30" show as "男 30", and a
            // null value prints as "null".
            helper.setText(R.id.patient_info, String.format("%s %s", it.sex, it.age))
            helper.setText(R.id.book_time, String.format("%s %s", it.orderDate, it.showTime))
        }
    }
}

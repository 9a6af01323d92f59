/*
 * Lists a patient's earlier prescriptions, each row showing a number and the prescribing time.
 */
package com.vellalor.doctorplus.ui.videoinquiry.advisory.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.bean.PatientRxHistoryBean

/**
 * @FunctionDescription:This is ShowRxAdapter.
 */
class ShowRxAdapter(dataList: MutableList<PatientRxHistoryBean>?) :
        BaseQuickAdapter<PatientRxHistoryBean, BaseViewHolder>(R.layout.item_show_rx, dataList) {


    override fun convert(helper: BaseViewHolder, item: PatientRxHistoryBean?) {
        item?.apply {
            // Rows are numbered from the adapter position plus one, so the first row reads "处方1";
            // the number follows the list order at bind time, not any field of the record.
            helper.setText(R.id.position_text, String.format("处方%d", helper.adapterPosition + 1))
            helper.setText(R.id.time, prescribeTimeStr)
        }
    }
}

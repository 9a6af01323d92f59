/*
 * Binds each patient prescription-history record to one row of item_rx_history, switching between
 * a Chinese-medicine layout and a western layout by rxType. Rows are recycled, so every branch
 * sets its text views and visibility flags again instead of relying on what a previous row left.
 * Clicks on the detail and recreate buttons go to the adapter's child-click listener.
 */
package com.vellalor.doctorplus.ui.chatinquiry.rxhistory.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.bean.PatientRxHistoryBean
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.bean.PrescriptionGoodBean

class RxHistoryAdapter(private val showRecreate: Boolean, dataList: List<PatientRxHistoryBean>) :
    BaseQuickAdapter<PatientRxHistoryBean, BaseViewHolder>(R.layout.item_rx_history, dataList) {

    override fun convert(helper: BaseViewHolder, item: PatientRxHistoryBean?) {
        if (item != null) {
            helper.addOnClickListener(R.id.to_check_detail).addOnClickListener(R.id.recreate_order)
            // An rxType of 1 selects the Chinese icon and layout; any other value, including
            // unknown ones, is treated as western.
            helper.setImageResource(R.id.rxtype, if (item.rxType == 1) R.mipmap.icon_rx_china else R.mipmap.icon_rx_western)
            helper.setText(R.id.prescribe_time_str, item.prescribeTimeStr)
            helper.setText(R.id.illness, item.illnessDesc)
            helper.setText(R.id.diagnose, item.diagnose)
            if (item.rxType == 1) {
                val stringBuilder = StringBuilder()
                for (bean: PrescriptionGoodBean in item.prescriptionGoodsinfoList)
                    // Each good adds "name perNumber克、", so goods A 10 and B 5 build "A 10克、B 5克、"
                    // before the last character is removed.
                    stringBuilder.append(bean.name).append(" ").append(bean.perNumber).append("克").append("、")
                // str is only used to test for emptiness; an empty list leaves an empty string, so
                // nothing is deleted and the view is cleared.
                val str = stringBuilder.toString()
                // drop the trailing separator
                if (str.isNotEmpty())
                    stringBuilder.deleteCharAt(stringBuilder.length - 1)
                helper.setText(R.id.tv_sum_medicine, stringBuilder.toString())
            } else {
                // Only the first good is shown for western prescriptions; an empty list clears the
                // text a recycled view kept from its previous row.
                if (item.prescriptionGoodsinfoList.isNotEmpty()) {
                    helper.setText(R.id.good_name, item.prescriptionGoodsinfoList[0].name)
                    helper.setText(R.id.specification, item.prescriptionGoodsinfoList[0].specification)
                    helper.setText(R.id.usag, item.prescriptionGoodsinfoList[0].usageAndDosage)
                    helper.setText(R.id.number, String.format("x%d", item.prescriptionGoodsinfoList[0].number))
                } else {
                    helper.setText(R.id.good_name, "")
                    helper.setText(R.id.specification, "")
                    helper.setText(R.id.usag, "")
                    helper.setText(R.id.number, "")
                }
            }
            // The two flags are complementary, so exactly one of the two layouts is visible for
            // any rxType.
            helper.setGone(R.id.layout_chinese_rx, item.rxType == 1)
            helper.setGone(R.id.layout_western_rx, item.rxType != 1)
            // showRecreate comes from the constructor, so every row sets the recreate button the
            // same way.
            helper.setGone(R.id.recreate_order, showRecreate)
        }

    }

}

/*
 * Binds each PatientConsultationBean to one item_patient_inquiry_list row. The row shows a type
 * icon, the name, a "sex  age" line, the city, the time and a status label. The label's text
 * colour sets statuses 0 and 1 apart from statuses 2 to 5.
 */
package com.vellalor.doctorplus.ui.home.history.patient.inquirylist.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.home.history.patient.inquirylist.bean.PatientConsultationBean

class PatientInquiryListAdapter(dataList: List<PatientConsultationBean>) : BaseQuickAdapter<PatientConsultationBean, BaseViewHolder>(R.layout.item_patient_inquiry_list, dataList) {
    override fun convert(helper: BaseViewHolder, item: PatientConsultationBean?) {
        // When the item is null, no view in the row is set.
        if (item != null) {
            // 根据不同的问诊类型，加载不同的图片
            val typeIconId = when (item.type) {
                // Types 1 and 2 are chat and video consultations, and 3 and 4 are their booked
                // forms. Any other type falls back to the type-1 icon.
                1 -> R.mipmap.icon_chatinquiry
                2 -> R.mipmap.icon_videoinquiry
                3 -> R.mipmap.icon_chatinquiry_book
                4 -> R.mipmap.icon_videoinquiry_book
                else -> R.mipmap.icon_chatinquiry
            }
            // The format puts two spaces between sex and age, so sex "F" with age 30 shows as "F
            // 30".
            helper.setImageResource(R.id.flag_type, typeIconId)

            // 设置病人名字
            helper.setText(R.id.patient_name, item.patientName)

            // 设置性别和年龄
            helper.setText(R.id.patient_info, String.format("%s  %d", item.sex, item.age))

            // 设置城市
            helper.setText(R.id.content, item.city)

            // 设置呼叫时间
            helper.setText(R.id.accept_time_str, item.acceptTimeStr)
//            (0 , "候诊中")(1 , "问诊中")(2 , "超时未接诊")(3 , "医生取消")(4 , "用户取消")(5 , "已结束  ")

            val statusView: TextView = helper.getView(R.id.status)
            when (item.orderStatus) {
                0 -> {
                    // 候诊中
                    helper.setText(R.id.status, "候诊中")
                    // These hex literals exceed Int's range, so Kotlin types them as Long. toInt()
                    // reinterprets them as the signed ARGB int that setTextColor takes.
                    statusView.setTextColor(0xFFF07772.toInt())
                }
                1 -> {
                    //问诊中
                    helper.setText(R.id.status, "问诊中")
                    statusView.setTextColor(0xFFF07772.toInt())
                }
                2 -> {
                    //超时未接诊
                    helper.setText(R.id.status, "超时未接诊")
                    // Statuses 2 to 5 all share this second colour.
                    statusView.setTextColor(0xFF666666.toInt())
                }
                3 -> {
                    //医生取消
                    helper.setText(R.id.status, "医生取消")
                    statusView.setTextColor(0xFF666666.toInt())
                }
                4 -> {
                    //用户取消
                    helper.setText(R.id.status, "用户取消")
                    statusView.setTextColor(0xFF666666.toInt())
                }
                5 -> {
                    //已结束
                    helper.setText(R.id.status, "已结束")
                    statusView.setTextColor(0xFF666666.toInt())

                }
               else ->{
                   // Unknown status codes show the same label as status 5, and the text colour is
                   // not set in this branch.
                   helper.setText(R.id.status, "已结束")
               }
            }
        }

    }
}

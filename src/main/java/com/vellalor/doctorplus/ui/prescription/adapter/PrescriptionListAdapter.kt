/*
 * Fills each prescription row with a type badge, patient name, sex and age, phone, source text and
 * prescribe time. It switches between the main_rx_source and layout_info views depending on
 * rxSource and receiveFlag.
 */
package com.vellalor.doctorplus.ui.prescription.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.data.Prescription

/**
 * 处方列表适配器
 */
class PrescriptionListAdapter(dateList: MutableList<Prescription>) : BaseQuickAdapter<Prescription, BaseViewHolder>(R.layout.adapter_prescription_list, dateList) {
    override fun convert(helper: BaseViewHolder, item: Prescription?) {
        item?:return
        // Only rxType 0 gets the 西 badge. Any other value, not just one specific code, falls
        // through to 中 with the other background.
        if(item.rxType == 0){
            helper.setText(R.id.tv_prescription_type,"西")
            helper.setBackgroundRes(R.id.tv_prescription_type,R.drawable.bg_round2_blue)
        }else{
            helper.setText(R.id.tv_prescription_type,"中")
            helper.setBackgroundRes(R.id.tv_prescription_type,R.drawable.bg_round2_red_light)
        }
        helper.setText(R.id.tv_patient_name,item.patientName)
        helper.setText(R.id.tv_patient_age,"${item.sex} ${item.age}")
        helper.setText(R.id.tv_patient_phone,item.phone)
        helper.setText(R.id.rx_source,item.rxSourceStr)
        // Only rxSource 5 with receiveFlag other than 2 shows main_rx_source and the receive text
        // while hiding layout_info. For example, receiveFlag 3 colors receiveStr #ff999999, and
        // receiveFlag 1 gets #ffdd021b.
        if (item.rxSource==5&&item.receiveFlag!=2){
            helper.setText(R.id.main_rx_source, item.rxSourceStr)
            helper.setGone(R.id.main_rx_source,true)
            helper.setGone(R.id.layout_info, false)
            helper.setText(R.id.receive_str,item.receiveStr)
            helper.setTextColor(R.id.receive_str,if (item.receiveFlag == 3) Color.parseColor("#ff999999") else Color.parseColor("#ffdd021b"))
        }else{
            helper.setGone(R.id.main_rx_source,false)
            helper.setGone(R.id.layout_info, true)
            helper.setText(R.id.receive_str,"")
        }
        helper.setText(R.id.tv_inquiry_time,item.prescribeTimeStr)
    }
}

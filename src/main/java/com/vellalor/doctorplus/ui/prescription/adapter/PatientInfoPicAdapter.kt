/*
 * Shows each image string as a picture through loadImageExtend and registers the image as a child
 * click, so the host's child-click listener receives taps with the item position.
 */
package com.vellalor.doctorplus.ui.prescription.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.extend.loadImageExtend

import android.widget.ImageView

class PatientInfoPicAdapter(dateList: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_patient_info_pic,dateList) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        item?:return
        val imageView:ImageView=helper.getView(R.id.img_patient_info)
        imageView.loadImageExtend(mContext,item)
        helper.addOnClickListener(R.id.img_patient_info)
    }
}

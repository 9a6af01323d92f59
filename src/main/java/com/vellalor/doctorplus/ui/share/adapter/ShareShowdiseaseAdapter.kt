/*
 * Lists Disease items as rows built from item_share_showdisease, writing each disease name into
 * the row's text view.
 */
package com.vellalor.doctorplus.ui.share.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.data.Disease

class ShareShowdiseaseAdapter (dataList:List<Disease>) : BaseQuickAdapter<Disease,BaseViewHolder>(R.layout.item_share_showdisease,dataList){
    override fun convert(helper: BaseViewHolder, item: Disease?) {
        // For a null item no text is set.
        item?.let{
            helper.setText(R.id.item_share_showdisease_tv,item.diseaseName)
        }
    }
}

/*
 * Binds each HosipitalBean to an item_hositipal row by setting its hospitalName on the
 * hosipital_name view, while BaseQuickAdapter handles the list itself.
 */
package com.vellalor.doctorplus.ui.register.improve.hosipital.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.register.improve.hosipital.bean.HosipitalBean

class SearchHospitalAdapter(dataList: MutableList<HosipitalBean>?) : BaseQuickAdapter<HosipitalBean, BaseViewHolder>(R.layout.item_hositipal, dataList) {

    override fun convert(helper: BaseViewHolder, item: HosipitalBean?) {
        // On a null item no text is set, so the row keeps whatever text it already had.
        item?.let {
            helper.setText(R.id.hosipital_name, it.hospitalName)
        }

    }

}

/*
 * Binds each DoctorDescBean to an item_append_desc row: selected entries get a green fill and
 * white text, the rest a gray border and gray text.
 */
package com.vellalor.doctorplus.ui.make.appenddesc.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.make.appenddesc.bean.DoctorDescBean

class AppendDescAdapter : BaseQuickAdapter<DoctorDescBean, BaseViewHolder>{
    constructor(dataList: List<DoctorDescBean>?):super(R.layout.item_append_desc, dataList)

    override fun convert(helper: BaseViewHolder, item: DoctorDescBean?) {
        // With a null item nothing is set, so the recycled row keeps its previous styling and
        // text.
        item?.let {data->
            helper.setBackgroundRes(R.id.item_view,if (data.selected) R.drawable.bg_fill_green else R.drawable.bg_border_gray)
            // The ARGB literals are Long values above Int range, so toInt() is needed.
            helper.setTextColor(R.id.desc,if (data.selected) 0xFFFFFFFF.toInt() else 0xFF666666.toInt())
            helper.setText(R.id.desc,data.desc)
        }
    }
}

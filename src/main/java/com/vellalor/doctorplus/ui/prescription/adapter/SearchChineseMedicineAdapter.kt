/*
 * Shows Chinese medicine search results as plain rows named by goodsName. It registers no child
 * clicks, so tapping a row reaches the host only as an item click.
 */
package com.vellalor.doctorplus.ui.prescription.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.data.ChineseMedicine

/**
 * 中药搜索结果列表adapter
 */
class SearchChineseMedicineAdapter(dateList: MutableList<ChineseMedicine>): BaseQuickAdapter<ChineseMedicine,BaseViewHolder>(R.layout.item_search_chinese_medicine,dateList) {
    override fun convert(helper: BaseViewHolder, item: ChineseMedicine?) {
        item?:return
        helper.setText(R.id.tv_search_chinese_medicine_name,item.goodsName)
   }
}

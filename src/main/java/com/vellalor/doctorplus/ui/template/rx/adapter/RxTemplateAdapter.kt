/*
 * Binds each RxTemplateBean into an item_rx_template row, filling rx_name and rx_goodcount and
 * sending taps on check_rx and select_rx to the adapter's child click listener.
 */
package com.vellalor.doctorplus.ui.template.rx.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.template.rx.bean.RxTemplateBean

class RxTemplateAdapter(dataList: List<RxTemplateBean>?) :
    BaseQuickAdapter<RxTemplateBean, BaseViewHolder>(R.layout.item_rx_template,dataList){
    override fun convert(helper: BaseViewHolder, item: RxTemplateBean?) {
        // A null item leaves the recycled row's views as they were.
        item?:return
        helper.addOnClickListener(R.id.check_rx)
            ?.addOnClickListener(R.id.select_rx)?.setText(R.id.rx_name,item.rxName)?.setText(R.id.rx_goodcount,String.format("共%d种药",item.goodCount))
    }


}

/*
 * Shows search results for goods, where each row carries either a western or a Chinese product and
 * the row's look depends on which one is set. Western rows show a spec line and, unless the good
 * is listed and in stock, a notice and a dimmed background; Chinese rows show only the name.
 */
package com.vellalor.doctorplus.ui.videoinquiry.advisory.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.videoinquiry.advisory.bean.GoodAdapterBean

/**
 * @FunctionDescription:This is SearchGoodAdapter.
 */
class SearchGoodAdapter(dataList: MutableList<GoodAdapterBean>?) :
        BaseQuickAdapter<GoodAdapterBean, BaseViewHolder>(R.layout.item_video_search_good, dataList) {

    override fun convert(helper: BaseViewHolder, item: GoodAdapterBean?) {
        item?.apply {
            val layoutLeft = helper.getView<LinearLayout>(R.id.layout_left)
            // This local shadows the bean's own flag, so inside the apply blocks the bean value is
            // read as this.flag.
            var flag = helper.getView<TextView>(R.id.flag)

            westGoodBean?.apply {
                helper.setText(R.id.good_name, itemDescSecondary)
                val specText = String.format("规格：%s", itemSpec)
                helper.setText(R.id.item_spec, specText)
                helper.setGone(R.id.item_spec, true)

                flag.text = if (this.flag == 0) String.format("该药物暂未加入药品库，\n您确实需要开具该药物可\n联系%s", mContext.getString(R.string.customer_service)) else "无库存"
                // Hidden only when flag is 1 and stock is non-zero; e.g. flag 1 with goodsqty 0
                // shows the out-of-stock text over a translucent black background.
                flag.visibility = if (this.flag == 1 && goodsqty != 0L) View.GONE else View.VISIBLE
                layoutLeft.setBackgroundColor(if (this.flag == 1 && goodsqty != 0L) 0xffffffff.toInt() else 0x33000000)
            }

            // Runs after the western block, so if both beans were set this one decides the row; it
            // resets the notice and background that a recycled western row may have left.
            chineseGoodBean?.apply {
                helper.setText(R.id.good_name, goodsName)
                helper.setGone(R.id.item_spec, false)
                flag.visibility = View.GONE
                layoutLeft.setBackgroundColor(0xffffffff.toInt())
            }


        }
    }
}

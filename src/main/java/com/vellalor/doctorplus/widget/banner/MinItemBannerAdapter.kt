/*
 * Binds each banner URL into the item's ImageView through loadImageExtend. A null item loads
 * nothing, so a recycled view keeps its previous image.
 */
package com.vellalor.doctorplus.widget.banner

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.extend.loadImageExtend

class MinItemBannerAdapter(dataList: MutableList<String>?)
    : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_min_banner,dataList) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        val minBannerImg = helper.getView<ImageView>(R.id.min_banner_img)
        item?.let { minBannerImg.loadImageExtend(mContext,it) }
    }

}

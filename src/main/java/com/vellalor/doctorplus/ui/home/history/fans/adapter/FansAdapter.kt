/*
 * Fills each item_fans row with a fan's avatar, nickname and mobile number. The image is loaded
 * through the project's placeholder-aware extension using the adapter's mContext.
 */
package com.vellalor.doctorplus.ui.home.history.fans.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.extend.loadImageExtendWithPlaceholder
import com.vellalor.doctorplus.ui.home.history.fans.bean.FansResponseBean

class FansAdapter(dataList: MutableList<FansResponseBean>) :
        BaseQuickAdapter<FansResponseBean, BaseViewHolder>(R.layout.item_fans, dataList) {
    override fun convert(holder: BaseViewHolder, bean: FansResponseBean?) {
        // A null bean leaves all three views untouched, so a recycled row keeps the previous fan's
        // data.
        bean?.let {
            holder.getView<ImageView>(R.id.head_img).loadImageExtendWithPlaceholder(mContext, it.imgUrl)
            holder.setText(R.id.name_tv, it.nickName)
            holder.setText(R.id.phone_tv, it.mobile)
        }
    }
}

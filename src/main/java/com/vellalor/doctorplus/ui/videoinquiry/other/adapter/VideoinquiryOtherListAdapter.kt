/*
 * Binds one consultation bean to a row of item_videoinquiry_other_list, filling its icon, avatar,
 * patient details, time, status and source label.
 */
package com.vellalor.doctorplus.ui.videoinquiry.other.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.extend.loadImageExtendWithPlaceholder
import com.vellalor.doctorplus.ui.consultation.other.bean.ConsultationOtherListBean

class VideoinquiryOtherListAdapter(dataList: MutableList<ConsultationOtherListBean>) : BaseQuickAdapter<ConsultationOtherListBean, BaseViewHolder>(R.layout.item_videoinquiry_other_list, dataList) {
    override fun convert(helper: BaseViewHolder, item: ConsultationOtherListBean?) {
        // A null item returns without touching the views, so a recycled row keeps whatever its
        // previous binding showed.
        item?.let {
            // Only realType 2 gets icon_videoinquiry; every other value, including 0, shows the
            // book icon.
            helper.setImageResource(R.id.flag_type, if (it.realType == 2) R.mipmap.icon_videoinquiry else R.mipmap.icon_videoinquiry_book)
            // The `!!` throws if the layout has no head_img view. icon_dsl is shown until the
            // image URL loads.
            loadImageExtendWithPlaceholder(helper.getView<ImageView>(R.id.head_img)!!, mContext, it.headImgUrl, R.mipmap.icon_dsl)
            helper.setText(R.id.name, it.name)
            helper.setText(R.id.gender, it.sex)
            helper.setText(R.id.age, it.age)
            helper.setText(R.id.begin_time, it.beginTime)
            helper.setText(R.id.status_desc, it.statusDesc)
            // orderSource 0, 1 and 2 map to fixed Chinese source labels; any other code sets an
            // empty string, which clears a recycled row's old label.
            helper.setText(R.id.source, when (it.orderSource) {
                0 -> "来自：小程序"
                1 -> "来自：药店端"
                2 -> "来自：ipad端"
                else -> ""
            })
        }
    }
}

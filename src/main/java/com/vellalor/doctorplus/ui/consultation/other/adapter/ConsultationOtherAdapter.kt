/*
 * Fills one row of item_consultation_other from each ConsultationOtherListBean, showing type,
 * avatar, name, sex, age, start time, status and a source label. The base adapter keeps the
 * supplied list and calls convert for each row it binds.
 */
package com.vellalor.doctorplus.ui.consultation.other.adapter

import android.annotation.SuppressLint
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.extend.loadImageExtendWithPlaceholder
import com.vellalor.doctorplus.ui.consultation.other.bean.ConsultationOtherListBean

/**
 * @Desc    更多问诊列表适配器
 * @File    ConsultationOtherAdapter.kt
 * @Package com.vellalor.doctorplus.ui.consultation.other.adapter
 */
class ConsultationOtherAdapter(dataList:MutableList<ConsultationOtherListBean>?):BaseQuickAdapter<ConsultationOtherListBean, BaseViewHolder>(R.layout.item_consultation_other,dataList) {
    /**
     * Silences lint's unchecked-return-value warning for calls made inside this method.
     */
    @SuppressLint("CheckResult")
    override fun convert(helper: BaseViewHolder, item: ConsultationOtherListBean?) {
        // A null item leaves the row untouched, so a recycled holder keeps showing its earlier
        // content.
        item?.apply {
            // 问诊类型
            helper.setText(R.id.flag_type, this.typeStr)
            // 头像
            val headImg = helper.getView<ImageView>(R.id.head_img)
            headImg.loadImageExtendWithPlaceholder(mContext, this.headImgUrl, R.mipmap.icon_dsl)
            // 昵称
            helper.setText(R.id.name, this.name)
            // 性别
            helper.setText(R.id.sex, this.sex)
            // 年龄
            helper.setText(R.id.age, this.age)
            // 开始时间
            helper.setText(R.id.begin_time, this.beginTime)
            // 状态描述
            helper.setText(R.id.status_desc, this.statusDesc)
            // 来源
            val orderStr = when (this.orderSource) {
                // Only source codes 0, 1 and 2 get a label; any other value, such as 3, falls to
                // the empty string.
                0 -> {
                    "来自：小程序"
                }
                1 -> {
                    "来自：药店端"
                }
                2 -> {
                    "来自：ipad端"
                }
                else -> {
                    ""
                }
            }
            // Text is set even when empty, so a recycled row never keeps the previous item's
            // source label.
            helper.setText(R.id.order_source, orderStr)
        }
    }
}

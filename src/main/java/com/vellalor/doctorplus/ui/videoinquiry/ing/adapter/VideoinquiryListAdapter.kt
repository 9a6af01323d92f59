/*
 * Shows each consultation row, with the patient's details, where the order came from and a
 * countdown to automatic end. The isWait flag picks between the waiting list and the ongoing list
 * and decides which timestamp the countdown starts from. Remaining time is worked out from the
 * current clock every time a row is bound, so redrawing the list refreshes it.
 */
package com.vellalor.doctorplus.ui.videoinquiry.ing.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.extend.loadImageExtendWithPlaceholder
import com.vellalor.doctorplus.ui.chatinquiry.wait.bean.ConsultationWaitBean
import com.vellalor.doctorplus.util.DateTimeUtil

class VideoinquiryListAdapter(private val isWait : Boolean,dataList: MutableList<ConsultationWaitBean>?) :
    BaseQuickAdapter<ConsultationWaitBean, BaseViewHolder>(
        R.layout.item_videoinquiry_list, dataList
    ) {
    private var overSeconds = 0L

    /**
     * Stores the value and rebinds every row, which recomputes each countdown from the current
     * time.
     */
    fun notifyChangeOver(second: Long) {
        overSeconds = second
        notifyDataSetChanged()
    }
    override fun convert(helper: BaseViewHolder, item: ConsultationWaitBean?) {
        item?.run {

            val imageView = helper.getView<ImageView>(R.id.head_img)
            imageView.loadImageExtendWithPlaceholder(mContext,headImgUrl,R.mipmap.icon_dsl)


            helper.setText(R.id.flag_type,typeStr)
            helper.setText(R.id.tv_name,name)
            helper.setText(R.id.tv_sex,sex)
            helper.setText(R.id.tv_age,age)
            helper.setText(R.id.begin_time,beginTime)

            // Turns the numeric order source into a label; unknown values show an empty label.
            val text = when(orderSource) {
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
            helper.setText(R.id.tv_from, text)

            // Waiting orders count from the begin time, ongoing ones from the accept time
            val startTimeStr = if (isWait) beginTimeStr else acceptTimeStr
            // The timestamp difference is divided by 1000 to give whole seconds.
            val elapsedSeconds = (DateTimeUtil.getUnixTime() - startTimeStr) / 1000
            if (isWait) {
                // setGone(id, true) shows the view. videoFlag 0 shows the countdown layout, and
                // any other value shows the can-video layout instead.
                if (videoFlag == 0) {
                    helper.setGone(R.id.layout_countdown, true)
                    helper.setGone(R.id.layout_can_video, false)
                } else {
                    helper.setGone(R.id.layout_countdown, false)
                    helper.setGone(R.id.layout_can_video, true)
                }
                // Waiting orders have a one-hour limit. For example, 600 elapsed seconds leaves
                // 3600 - 600 = 3000 seconds to display.
                helper.setText(
                    R.id.status_text, String.format(
                        "%s后自动结束", DateTimeUtil.fetFormtString(60 * 60 - elapsedSeconds)
                    )
                )
                // The status text is hidden when there is no begin time, because a zero timestamp
                // would make the remaining time meaningless.
                helper.setGone(R.id.status_text, beginTimeStr != 0L)
            } else {
                // realType 2 gets a 20-minute limit and every other type gets 60 minutes. For
                // example, realType 2 accepted 300 seconds ago shows 1200 - 300 = 900 seconds
                // left.
                helper.setText(
                    R.id.status_text,
                    String.format(
                        "%s后自动结束",
                        DateTimeUtil.fetFormtString((if (realType == 2) 20 * 60 else 60 * 60).toLong() - elapsedSeconds)
                    )
                )
            }
        }
    }




}

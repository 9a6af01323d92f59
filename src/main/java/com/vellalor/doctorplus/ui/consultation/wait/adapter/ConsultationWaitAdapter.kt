/*
 * Binds waiting-consultation orders to list rows, showing patient details, the order source and a
 * countdown until the order ends automatically. The remaining time is worked out again from the
 * current clock every time a row is bound. Calling notifyChangeOver re-binds every row, so a
 * periodic call keeps the countdowns moving. Which panel is visible depends on the order's
 * realType and videoFlag.
 */
package com.vellalor.doctorplus.ui.consultation.wait.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.chatinquiry.wait.bean.ConsultationWaitBean
import com.vellalor.doctorplus.util.DateTimeUtil

class ConsultationWaitAdapter(dataList: MutableList<ConsultationWaitBean>): BaseQuickAdapter<ConsultationWaitBean, BaseViewHolder>(R.layout.item_consultation_wait, dataList) {

    private var overSeconds : Long = 0


    /**
     * Stores the given value and redraws all rows; each rebind recomputes the countdown from the
     * current time.
     */
    fun notifyChangeOver(second : Long) {
        this.overSeconds = second
        notifyDataSetChanged()
    }


    override fun convert(helper: BaseViewHolder, item: ConsultationWaitBean?) {
        if (item == null) {
            return
        }
        helper.setText(R.id.flag_type, item.typeStr)
        helper.setText(R.id.name, item.name)
        helper.setText(R.id.sex, item.sex)
        helper.setText(R.id.age, item.age)

        helper.setText(R.id.begin_time, item.beginTime)
        // Maps orderSource 0, 1 and 2 to a source label; any other value leaves the field empty.
        helper.setText(R.id.order_flag, when(item.orderSource) {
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
        })

        // Elapsed seconds since the order began; the difference is divided by 1000, so both times
        // are treated as milliseconds. For example, 600000 apart gives 600.
        val cur = (DateTimeUtil.getUnixTime() - item.beginTimeStr) / 1000
        // realType 1 allows one hour, while 3 and 5 allow two days; with cur = 600, type 1 leaves
        // 3000 seconds and type 3 leaves 172200.
        if (item.realType == 1 || item.realType == 3 || item.realType == 5) {
            //剩余时间
            val last = (if(item.realType == 1) 3600 else 2*24*3600) - cur
            helper.setText(R.id.status_text, String.format("%s后自动结束", DateTimeUtil.fetFormtString(last)))
            // A recycled row may have hidden these for an order of another type.
            helper.setGone(R.id.layout_countdown, true)
            helper.setGone(R.id.layout_can_video, false)
            helper.setGone(R.id.status_text, true)
        } else {
            // With videoFlag 0 the countdown panel shows; any other value swaps it for the
            // can-video panel.
            if (item.videoFlag == 0) {
                helper.setGone(R.id.layout_countdown, true)
                helper.setGone(R.id.layout_can_video, false)
            } else {
                helper.setGone(R.id.layout_countdown, false)
                helper.setGone(R.id.layout_can_video, true)
            }
            // Every other realType uses the one-hour limit.
            val last = 3600 - cur
            helper.setText(R.id.status_text, String.format("%s后自动结束", DateTimeUtil.fetFormtString(last)))
            // A zero beginTimeStr means no start time, so the countdown text is hidden instead of
            // showing a time based on zero.
            helper.setGone(R.id.status_text, item.beginTimeStr != 0L)
        }
    }
}

/*
 * Shows each ScheduleWeekBean as a day chip with its weekName. The background marks whether the
 * day is selected.
 */
package com.vellalor.doctorplus.ui.schedule.normal.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.schedule.normal.bean.ScheduleWeekBean

/**
 * 设置星期几
 */
class ScheduleWeekAdapter(dataList: List<ScheduleWeekBean>) :
    BaseQuickAdapter<ScheduleWeekBean, BaseViewHolder>(R.layout.item_schedule_week, dataList) {

    override fun convert(helper: BaseViewHolder, item: ScheduleWeekBean?) {
        if (item != null) {
            helper.setText(R.id.week_name, item.weekName)
            // The background is set for both states because rows are recycled. Without the gray
            // branch, a reused row would keep an earlier green selection.
            helper.itemView.setBackgroundResource(
                if (item.selected)
                    R.drawable.bg_round5_green
                else
                    R.drawable.bg_border_round5_gray
            )
        }
    }
}

/*
 * Shows each ScheduleBean in item_multiple_show_schedule, filling only time_str with its timeStr.
 * A null item leaves the recycled view's previous text in place.
 */
package com.vellalor.doctorplus.ui.schedule.normal.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.schedule.bean.ScheduleBean

/**
 * 一个布局内多个显示的列表adapter
 */
class MultipleScheduleAdapter(dataList: List<ScheduleBean>) :
    BaseQuickAdapter<ScheduleBean, BaseViewHolder>(R.layout.item_multiple_show_schedule, dataList) {

    override fun convert(helper: BaseViewHolder, item: ScheduleBean?) {
        if (item != null) {
            helper.setText(R.id.time_str, item.timeStr)
        }
    }
}

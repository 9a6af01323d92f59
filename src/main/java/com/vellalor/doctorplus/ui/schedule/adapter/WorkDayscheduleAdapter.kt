/*
 * Binds each ScheduleBean to an item_work_dayschedule row, showing its time string and its used
 * count over its total, e.g. useNum 2 and num 8 give "2/8"; a null item leaves the row unbound.
 */
package com.vellalor.doctorplus.ui.schedule.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.schedule.bean.ScheduleBean

/**
 * 工作日设置界面列表适配器
 **/
class WorkDayscheduleAdapter(dataList: List<ScheduleBean>?):
    BaseQuickAdapter<ScheduleBean, BaseViewHolder>((R.layout.item_work_dayschedule),dataList) {
    override fun convert(helper: BaseViewHolder, item: ScheduleBean?) {
        item?.let {
            helper.setText(R.id.num,String.format("%d/%d",it.useNum,it.num))
            helper.setText(R.id.time_str,it.timeStr)
        }
    }
}

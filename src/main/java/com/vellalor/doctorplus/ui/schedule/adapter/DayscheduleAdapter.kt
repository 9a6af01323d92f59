/*
 * Binds each ScheduleBean to an item_day_schedule row, with one background when enable is 0 and
 * another otherwise. showUseNum picks between showing used/total and the total alone, and
 * showSelectd adds a 5 dp inset and a check icon for each item's selected value. Only
 * changeShowSelectd rebinds rows; assigning a flag directly shows only on the next bind.
 */
package com.vellalor.doctorplus.ui.schedule.adapter

import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.schedule.bean.ScheduleBean

/**
 * 每天排班的适配器
 **/
class DayscheduleAdapter(dataList: List<ScheduleBean>?) :
    BaseQuickAdapter<ScheduleBean, BaseViewHolder>(R.layout.item_day_schedule, dataList) {

    //显示选择框
    var showSelectd = false
    //显示已占用号数/号源数
    var showUseNum = true

    /**
     * Rebinds every row so the icons and insets change together.
     */
    fun changeShowSelectd(selected: Boolean) {
        showSelectd = selected
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: ScheduleBean?) {
        item?.let {
            val view = helper.getView<LinearLayout>(R.id.item_view)
            view.setBackgroundColor(if (it.enable == 0) 0xFFF6F6F6.toInt() else 0xFFBAE5B7.toInt())
            helper.setText(R.id.time_str, it.timeStr)
            if (showUseNum) {
                helper.setText(R.id.num, String.format("%d/%d", it.useNum, it.num))
                // The conflict flag shows only when the used count exceeds the total, e.g. 7/5
                // shows it and 5/5 hides it.
                helper.setGone(R.id.conflic_flag, it.useNum > it.num)
            } else {
                helper.setText(R.id.num, it.num.toString())
                helper.setGone(R.id.conflic_flag, false)
            }

            //是否显示选择框
            if (showSelectd) {
                val lineBlockParams = view.layoutParams
                // Assumes item_view sits in a FrameLayout; any other parent throws
                // ClassCastException.
                val frameLayoutParams = lineBlockParams as FrameLayout.LayoutParams
                // 5 dp converted to pixels and truncated; at density 2.0 this gives 10.
                val margin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 5.0f,
                    mContext.resources.displayMetrics
                ).toInt()
                frameLayoutParams.topMargin = margin
                frameLayoutParams.marginStart = margin
                view.layoutParams = frameLayoutParams
                helper.setImageResource(
                    R.id.img_selected,
                    if (it.selected) R.mipmap.icon_single_round_check_true2 else R.mipmap.icon_single_round_check_false
                )
                helper.setGone(R.id.img_selected, true)
            } else {
                val lineBlockParams = view.layoutParams
                val frameLayoutParams = lineBlockParams as FrameLayout.LayoutParams
                // Margins are reset because row views are recycled; a row inset earlier would
                // otherwise keep its offset.
                frameLayoutParams.topMargin = 0
                frameLayoutParams.marginStart = 0
                view.layoutParams = frameLayoutParams
                helper.setGone(R.id.img_selected, false)
            }

        }
    }
}

/*
 * Lets the user edit the time slots of single days on a month calendar. Calendar callbacks write
 * the chosen day and month into the view model's scheduleDate and monthScheduleDate LiveData. The
 * observers in subscribeUi then mark normal and special days on the calendar and fill the slot
 * grid. Slots can be edited one at a time through a dialog or in a batch mode, and temList keeps a
 * snapshot so Cancel can restore the grid. Save and reset go through saveDayScheduleData and
 * startResetNormal. A successful result sets alreadySave, which makes onBackPressed return the
 * selected date to the caller.
 */
package com.vellalor.doctorplus.ui.schedule.special

import android.app.Activity
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.schedule.adapter.DayscheduleAdapter
import com.vellalor.doctorplus.ui.schedule.bean.ScheduleBean
import com.vellalor.doctorplus.ui.schedule.conflict.HandelConflictActivity
import com.vellalor.doctorplus.ui.schedule.normal.dialog.MultipleChangeScheduleDialog
import com.vellalor.doctorplus.ui.schedule.normal.dialog.SingleChangeScheduleDialog
import com.vellalor.doctorplus.util.DateTimeUtil
import com.vellalor.doctorplus.widget.GridSpacingItemDecoration
import com.vellalor.doctorplus.widget.WarnDialog
import com.vellalor.doctorplus.widget.calendar.CustomCalendar
import com.vellalor.doctorplus.widget.calendar.model.CalendarDate
import kotlinx.android.synthetic.main.activity_special_setting.*

class SpecialSettingActivity : BaseActivity<SpecialSettingViewModel>() {

    companion object {

        /**
         * Intent extra the caller must supply: a serializable CalendarDate that initView casts
         * without a null check, so starting this screen without it fails.
         */
        const val KEY_SELECTED_DATE = "KEY_SELECTED_DATE"
        /**
         * Result extra carrying the calendar's selected date, set only when something was saved or
         * reset.
         */
        const val KEY_RESULT_SELECTED_DATE = "KEY_RESULT_SELECTED_DATE"

    }

    override fun getContentViewId(): Int = R.layout.activity_special_setting

    override fun subscribeUi(viewModel: SpecialSettingViewModel) {

        // Both date maps are keyed by "yyyy-M-d", so month and day are not zero-padded and must
        // match the key format the calendar uses for lookup. Normal days map to false and special
        // days map to true.
        viewModel.monthScheduleResponse.observe(this, Observer {

            // A null status and LOADING both do nothing here.
            when (it?.status) {

                Status.SUCCESS -> {

                    it.data?.run {

                        val normalDays: HashMap<String, Boolean> = HashMap()
                        this.normalScheduleDays.forEach {

                            normalDays[DateTimeUtil.formatDate(it, "yyyy-M-d")] =
                                    false

                        }

                        val specialDays: HashMap<String, Boolean> = HashMap()
                        this.specialScheduleDates.forEach {

                            specialDays[DateTimeUtil.formatDate(it, "yyyy-M-d")] =
                                    true

                        }

                        custom_calendar.setMarkData(normalDays, specialDays)

                    }


                }

                Status.ERROR -> {
                    showToast(it.message)
                }

                Status.LOADING -> {

                }

            }


        })

        viewModel.scheduleDateResponse.observe(this, Observer {

            when (it?.status) {

                Status.SUCCESS -> {

                    it.data?.run {


                        // The adapter's data list is the one that later toggles and dialogs edit
                        // in place, so whatever is on screen is what gets saved.
                        dayscheduleAdapter.setNewData(this.scheduleList)
                        // A day loaded in batch mode is what cancel then restores.
                        if (dayscheduleAdapter.showSelectd) {
                            temList = this.scheduleList?.map { bean -> bean.copy() }?.toMutableList()
                        }

                    }


                }

                Status.ERROR -> {
                    showToast(it.message)
                }

                Status.LOADING -> {

                }

            }


        })

        viewModel.saveDayScheduleResponse.observe(this, Observer {

            when (it?.status) {

                Status.SUCCESS -> {

                    dismissLoading()

                    it.data?.run {

                        // Setting alreadySave makes onBackPressed return RESULT_OK, even if a
                        // conflict follows.
                        viewModel.alreadySave = true
                        // Assigns monthScheduleDate its own value. LiveData notifies observers
                        // even when the value is unchanged, so whatever listens to it runs again
                        // for the same month and the marks can refresh after the save.
                        mViewModel.monthScheduleDate.value = mViewModel.monthScheduleDate.value

                        // A code of 2 is the conflict case. The dialog cannot be dismissed by
                        // cancelling, and its positive action opens HandelConflictActivity with
                        // cancelOrder as the conflict list.
                        if (this.code == 2) {

                            //有冲突订单
                            val dialog = WarnDialog.newInstance(
                                getString(R.string.tip_handel_conflict)//tip
                            )
                            dialog.setCancelableSet(false)

                            dialog.setOnWarnDialogClickListener(object : WarnDialog.OnWarnDialogClickListener {
                                override fun onPositive() {

                                    val intent = Intent(this@SpecialSettingActivity, HandelConflictActivity::class.java)
                                    intent.putExtra("KEY_CONFLICT_LIST", cancelOrder as ArrayList)
                                    startActivity(intent)

                                }

                            })
                            dialog.show(supportFragmentManager, "WarnDialog")


                        } else {

                            showToast("保存成功.")

                        }


                    }


                }

                Status.ERROR -> {
                    dismissLoading()
                    showToast(it.message)
                }

                Status.LOADING -> {

                }

            }


        })

        viewModel.resetNormalResponse.observe(this, Observer {

            when (it?.status) {

                Status.SUCCESS -> {

                    dismissLoading()

                    it.data?.run {

                        // After a reset, the day's slots change as well as the month marks.
                        // Re-setting scheduleDate also reloads the slot grid, which the save path
                        // does not do.
                        viewModel.alreadySave = true
                        mViewModel.monthScheduleDate.value = mViewModel.monthScheduleDate.value
                        mViewModel.scheduleDate.value = mViewModel.scheduleDate.value

                        if (this.code == 2) {

                            //有冲突订单
                            val dialog = WarnDialog.newInstance(
                                getString(R.string.tip_handel_conflict)//tip
                            )
                            dialog.setCancelableSet(false)

                            dialog.setOnWarnDialogClickListener(object : WarnDialog.OnWarnDialogClickListener {
                                override fun onPositive() {

                                    val intent = Intent(this@SpecialSettingActivity, HandelConflictActivity::class.java)
                                    intent.putExtra("KEY_CONFLICT_LIST", cancelOrder as ArrayList)
                                    startActivity(intent)

                                }

                            })
                            dialog.show(supportFragmentManager, "WarnDialog")


                        } else {

                            showToast("恢复固定排班成功.")

                        }


                    }


                }

                Status.ERROR -> {
                    dismissLoading()
                    showToast(it.message)
                }

                Status.LOADING -> {

                }

            }


        })

    }

    override fun initView() {


        // Both callbacks only push a formatted day into the view model, and the observers above do
        // the loading.
        custom_calendar.setOnCalendarChangeListener(object : CustomCalendar.OnCalendarChangeListener {

            /**
             * 选择了月视图中某天
             */
            override fun onSelectDate(formatDay: String) {

                mViewModel.scheduleDate.value = formatDay

            }

            /**
             * 月视图切换了某页
             */
            override fun onCalendarPageSelected(formatDay: String) {

                mViewModel.monthScheduleDate.value = formatDay

            }

        })

        // Each ImageSpan replaces the space between a pair of quotes. Counting from zero, 注 is 0,
        // ： is 1, “ is 2, and the first space is index 3, so the span covers 3 to 4. The second
        // space comes right after the second “ and lands at index 20, so that span covers 20 to
        // 21. Changing the text moves these offsets.
        val spannable = SpannableString("注：“ ”为当日有固定排班，右上角标有“ ”为修改了当日排班")
        val drawable = ContextCompat.getDrawable(this, R.mipmap.icon_calendar_day_block_green)!!
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        val imageSpan = ImageSpan(drawable)
        //开始和结束的位置，不包含结束值
        spannable.setSpan(imageSpan, 3, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val drawableRed = ContextCompat.getDrawable(this, R.mipmap.icon_day_red_dot)!!
        drawableRed.setBounds(0, 0, drawableRed.minimumWidth, drawableRed.minimumHeight)
        val imageSpanRed = ImageSpan(drawableRed)
        //开始和结束的位置，不包含结束值
        spannable.setSpan(imageSpanRed, 20, 21, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        videobooking_tip.setText(spannable)

        // Converts 15dp to pixels for the gaps in the three-column slot grid.
        val length = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, resources.displayMetrics);
        dayschedule_recyclerview.layoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 3)
        dayschedule_recyclerview.addItemDecoration(GridSpacingItemDecoration(3, length.toInt(), false))
        dayschedule_recyclerview.isNestedScrollingEnabled = false
        dayscheduleAdapter = DayscheduleAdapter(null)
        // A tap behaves differently by mode: in batch mode it toggles one slot's selection,
        // otherwise it opens a dialog that edits that slot.
        dayscheduleAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {

            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {

                val list = dayscheduleAdapter.data

                if (dayscheduleAdapter.showSelectd) {

                    // Keeps enable and selected in step. A selected slot becomes enable 0 and
                    // unselected, and an unselected one becomes enable 1 and selected. In batch
                    // mode, deselecting therefore also disables the slot.
                    list[position].enable = if (list[position].selected) 0 else 1
                    list[position].selected = list[position].enable == 1
                    dayscheduleAdapter.setNewData(list)

                } else {


                    val dialog = SingleChangeScheduleDialog.onNewInstance(
                        list[position]
                    )
                    dialog.setClickListener(object : SingleChangeScheduleDialog.ChangeDialogClickListener {

                        override fun onPositive(bean: ScheduleBean) {

                            // Matches the edited bean back by timeStr and copies only enable and
                            // num into the first match. If no timeStr matches, the list is
                            // unchanged.
                            for (dayScheduleDatum in list) {

                                if (dayScheduleDatum.timeStr == bean.timeStr) {

                                    dayScheduleDatum.enable = bean.enable
                                    dayScheduleDatum.num = bean.num
                                    break
                                }
                            }

                            dayscheduleAdapter.setNewData(list)

                        }

                    })
                    dialog.show(supportFragmentManager, "SingleChangeScheduleDialog")
                }


            }

        })
        dayschedule_recyclerview.adapter = dayscheduleAdapter

        val conflictSpannable = SpannableString("注：“ ”为您临时修改了排班信息造成患者不能如期问诊")
        val drawableConflict = ContextCompat.getDrawable(this, R.mipmap.icon_conflic)!!
        drawableConflict.setBounds(0, 0, drawableConflict.minimumWidth, drawableConflict.minimumHeight)
        val imageSpanConflict = ImageSpan(drawableConflict)
        //开始和结束的位置，不包含结束值
        conflictSpannable.setSpan(imageSpanConflict, 3, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        conflic_ttip.setText(conflictSpannable)

        back.setOnClickListener(this)
        layout_select_all.setOnClickListener(this)
        reset.setOnClickListener(this)
        cancel.setOnClickListener(this)
        positive.setOnClickListener(this)

        val calendarDate: CalendarDate = intent.getSerializableExtra(KEY_SELECTED_DATE) as
                CalendarDate

        custom_calendar.changeSelectDay(calendarDate)

        // The same day feeds both LiveData, so the first load fetches that day's slots and its
        // month's marks.
        val selectDateTime = DateTimeUtil.formatDate(calendarDate.toString())

        mViewModel.scheduleDate.value = selectDateTime
        mViewModel.monthScheduleDate.value = selectDateTime
    }

    // Snapshot of the day's slots, taken on entering batch mode or on loading a day in it, and
    // restored by Cancel.
    private var temList: MutableList<ScheduleBean>? = null
    lateinit var dayscheduleAdapter: DayscheduleAdapter

    // Without a save or reset the activity finishes without setting a result, so the caller gets
    // Activity's default RESULT_CANCELED.
    override fun onBackPressed() {

        if (mViewModel.alreadySave) {

            val intent = Intent()
            intent.putExtra(KEY_RESULT_SELECTED_DATE, custom_calendar.selectedDate)
            setResult(Activity.RESULT_OK, intent)
        }

        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.back -> {

                onBackPressed()
            }
            R.id.layout_select_all -> {

                // The first press enters batch mode: each slot starts selected exactly when it is
                // enabled, and the snapshot is taken before any toggle.
                if (!dayscheduleAdapter.showSelectd) {
                    val list = dayscheduleAdapter.data

                    temList = ArrayList()

                    for (dayScheduleDatum in list) {

                        dayScheduleDatum.selected = dayScheduleDatum.enable == 1

                        temList?.add(dayScheduleDatum.copy())
                    }

                    dayscheduleAdapter.setNewData(list)

                    flag_can_select_all.visibility = View.GONE
                    text_select_all.text = "全选"
                    dayscheduleAdapter.changeShowSelectd(true)
                    cancel.visibility = View.VISIBLE
                    positive.text = "修改"

                } else {

                    // Once in batch mode, the same button selects and enables every slot.
                    val list = dayscheduleAdapter.data

                    for (dayScheduleDatum in list) {
                        dayScheduleDatum.selected = true
                        dayScheduleDatum.enable = 1
                    }

                    dayscheduleAdapter.setNewData(list)
                }

            }
            R.id.cancel -> {
                flag_can_select_all.visibility = View.VISIBLE
                text_select_all.text = "批量修改"
                // Restores the snapshot taken when batch mode was entered (or a day was loaded in
                // it), discarding every toggle and batch edit made since. If batch mode was never
                // entered, temList is null and the adapter gets null data.
                dayscheduleAdapter.setNewData(temList)
                dayscheduleAdapter.changeShowSelectd(false)
                cancel.visibility = View.GONE
                positive.text = "保存"

            }
            R.id.positive -> {

                // In batch mode this button only applies the dialog's edits to the local list and
                // leaves batch mode. Nothing is sent until Save is pressed outside batch mode.
                if (dayscheduleAdapter.showSelectd) {
                    val list = dayscheduleAdapter.data
                    val selectedList: ArrayList<ScheduleBean> = ArrayList()


                    for (dayScheduleDatum in list) {
                        if (dayScheduleDatum.selected) {
                            selectedList.add(dayScheduleDatum)
                        }
                    }

                    // With nothing selected, batch mode ends without restoring temList, so any
                    // enable values changed by toggling stay on the slots.
                    if (selectedList.size > 0) {
                        val dialog = MultipleChangeScheduleDialog.onNewInstance(
                            selectedList
                        )
                        dialog.setClickListener(object :
                            MultipleChangeScheduleDialog.ChangeDialogClickListener {

                            override fun onPositive(beans: List<ScheduleBean>) {

                                // Each edited bean is matched by timeStr to the first slot with
                                // the same time, which takes its enable and num.
                                for (dayScheduleDatum in beans) {

                                    for (old in list) {

                                        if (old.timeStr == dayScheduleDatum.timeStr) {

                                            old.enable =
                                                dayScheduleDatum.enable
                                            old.num = dayScheduleDatum.num
                                            break
                                        }
                                    }

                                }

                                dayscheduleAdapter.setNewData(list)

                                flag_can_select_all.visibility = View.VISIBLE
                                text_select_all.text = "批量修改"
                                dayscheduleAdapter.changeShowSelectd(false)
                                cancel.visibility = View.GONE
                                positive.text = "保存"


                            }

                        })
                        dialog.show(supportFragmentManager, "MultipleChangeScheduleDialog")
                    } else {
                        flag_can_select_all.visibility = View.VISIBLE
                        text_select_all.text = "批量修改"
                        dayscheduleAdapter.changeShowSelectd(false)
                        cancel.visibility = View.GONE
                        positive.text = "保存"
                    }


                } else {

                    // Outside batch mode this button saves the whole day; the loading indicator is
                    // dismissed in the saveDayScheduleResponse SUCCESS and ERROR branches.
                    showPostLoading()

                    mViewModel.saveDayScheduleData.value = dayscheduleAdapter.data

                }

            }

            R.id.reset -> {

                // The loading indicator is dismissed in the SUCCESS and ERROR branches of
                // resetNormalResponse.
                showPostLoading()
                mViewModel.startResetNormal.value = true

            }

            else -> {
            }
        }
    }
}

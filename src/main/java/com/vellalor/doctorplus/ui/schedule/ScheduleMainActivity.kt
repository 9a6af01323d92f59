/*
 * Shows a doctor's consultation settings and work schedule: switches for fast, chat and video
 * booking with their prices, a calendar marking normal and special schedule days, and a list of
 * the selected day's enabled slots. User actions only write request values into LiveData fields of
 * ScheduleMainViewModel, such as fastEnable, postUpdateImgBookFlag, postUpdateVideoBookConfig,
 * scheduleDate and monthScheduleDate. The observers set up in subscribeUi react to the view
 * model's response LiveData and redraw the views. initView ends by posting startfetchDoctorConfig;
 * if the returned config has video booking on, updateBoottomView posts the dates that load the
 * calendar marks and the day list. Results from the normal and special setting screens come back
 * through onActivityResult and post further updates.
 */
package com.vellalor.doctorplus.ui.schedule

import android.app.Activity
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.widget.CompoundButton

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.schedule.adapter.WorkDayscheduleAdapter
import com.vellalor.doctorplus.ui.schedule.bean.DateScheduleResponseData
import com.vellalor.doctorplus.ui.schedule.bean.DoctorServiceConfigResponseData
import com.vellalor.doctorplus.ui.schedule.bean.MonthScheduleResponseData
import com.vellalor.doctorplus.ui.schedule.bean.UpdateBookFlagRequestBean
import com.vellalor.doctorplus.ui.schedule.dialog.PricingDialog
import com.vellalor.doctorplus.ui.schedule.normal.NormalSettingActivity
import com.vellalor.doctorplus.ui.schedule.special.SpecialSettingActivity
import com.vellalor.doctorplus.util.DateTimeUtil
import com.vellalor.doctorplus.widget.DividerLine
import com.vellalor.doctorplus.widget.YesOrNoDialog
import com.vellalor.doctorplus.widget.calendar.CustomCalendar
import com.vellalor.doctorplus.widget.calendar.model.CalendarDate

import kotlinx.android.synthetic.main.activity_schedule_main.*

import java.util.HashMap

class ScheduleMainActivity : BaseActivity<ScheduleMainViewModel>() {
    /**
     * Assigned in initView; the scheduleDateResponse observer uses it, so no successful day
     * response may be handled before initView has run.
     */
    private lateinit var workDayscheduleAdapter: WorkDayscheduleAdapter
    /**
     * The two request codes let onActivityResult tell which setting screen returned, the normal
     * one or the special one.
     */
    val changeNormalRequestCode = 1350
    private val changeSpecialRequestCode = 1351

    override fun getContentViewId(): Int
        = R.layout.activity_schedule_main

    /**
     * Each observer returns early on a null resource or null status, and does nothing for any
     * status other than SUCCESS and ERROR.
     */
    override fun subscribeUi(viewModel: ScheduleMainViewModel) {
        viewModel.doctorConfigResponse.observe(this, object : Observer<Resource<DoctorServiceConfigResponseData>> {
            override fun onChanged(resource: Resource<DoctorServiceConfigResponseData>?) {
                resource ?: return
                val status = resource.status ?: return
                when (status) {
                    Status.SUCCESS -> {
                        resource.data?.let {
                            // Each flag counts as on only when it equals 1; any other value shows
                            // the switch off and hides the matching price row.
                            switch_fast.isChecked = it.config.fastFalg == 1
                            switch_chat.isChecked = it.config.imgBookFalg == 1
                            // "%.0f" prints the price with no decimals, so a price of 30.0 is
                            // shown as "30元/次".
                            chat_pric.text = String.format("%.0f元/次", it.config.bookSeePrice)
                            // toInt drops any fraction, so 30.6 is stored as 30; this stored value
                            // seeds later pricing dialogs and labels.
                            mViewModel.chatinquiryPric = it.config.bookSeePrice.toInt()
                            layout_edit_chat.visibility = if (it.config.imgBookFalg == 1) View.VISIBLE else View.GONE
                            switch_video.isChecked = it.config.videoBookFalg == 1
                            video_pric.text = String.format("%.0f元/次", it.config.bookVidPrice)
                            mViewModel.videoinquiryPric = it.config.bookVidPrice.toInt()
                            layout_set_video.visibility = if (it.config.videoBookFalg == 1) View.VISIBLE else View.GONE
                            // The calendar marks and day list are requested only when video
                            // booking is on; otherwise they stay empty.
                            if (it.config.videoBookFalg == 1) {
                                updateBoottomView()
                            }
                        }
                    }
                    Status.ERROR -> showToast(resource.message)
                    else -> {
                    }
                }
            }

        })


        viewModel.monthScheduleResponse.observe(this, object : Observer<Resource<MonthScheduleResponseData>> {
            override fun onChanged(resource: Resource<MonthScheduleResponseData>?) {
                resource ?: return
                val status = resource.status ?: return
                when (status) {
                    Status.SUCCESS -> {
                        resource.data?.let {
                            // Both maps use "yyyy-M-d" keys, which do not zero-pad a month or day,
                            // so the calendar's own key format must match. Normal days map to
                            // false and special dates to true.
                            val scheduleDayMap = HashMap<String, Boolean>()
                            for (day in it.normalScheduleDays) {
                                scheduleDayMap[DateTimeUtil.formatDate(day, "yyyy-M-d")] = false
                            }
                            val specialScheduleDays = HashMap<String, Boolean>()
                            for (day in it.specialScheduleDates) {
                                specialScheduleDays[DateTimeUtil.formatDate(day, "yyyy-M-d")] = true
                            }
                            custom_calendar.setMarkData(scheduleDayMap, specialScheduleDays)
                        }
                    }
                    Status.ERROR -> showToast(resource.message)
                    else -> {
                    }
                }
            }

        })

        viewModel.scheduleDateResponse.observe(this, object : Observer<Resource<DateScheduleResponseData>> {
            override fun onChanged(resource: Resource<DateScheduleResponseData>?) {
                resource ?: return
                val status = resource.status ?: return
                when (status) {
                    Status.SUCCESS -> {
                        resource.data?.let {
                            // Only slots whose enable equals 1 are shown; when none remain, the
                            // empty layout is made visible instead of the list.
                            val list = it.scheduleList.filter { t ->
                                t.enable == 1
                            }
                            workDayscheduleAdapter.setNewData(list)
                            layout_empty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                        }
                    }
                    Status.ERROR -> showToast(resource.message)
                    else -> {
                    }
                }
            }

        })


        // Success only hides the loading view, because the switch already shows the state the user
        // chose. On error the switch keeps that state and only a toast is shown.
        viewModel.updateFastFlagResponse.observe(this, object : Observer<Resource<Any>> {
            override fun onChanged(resource: Resource<Any>?) {
                resource ?: return
                val status = resource.status ?: return
                when (status) {
                    Status.SUCCESS -> {
                        dismissLoading()
                    }
                    Status.ERROR -> {
                        dismissLoading()
                        showToast(resource.message)
                    }
                    else -> {
                    }
                }
            }

        })


        viewModel.updateImgBookFlagResponse.observe(this, object : Observer<Resource<Any>> {
            override fun onChanged(resource: Resource<Any>?) {
                resource ?: return
                val status = resource.status ?: return
                when (status) {
                    Status.SUCCESS -> {
                        dismissLoading()
                        // The request last posted tells whether chat was being enabled or
                        // disabled; if there is none, the loading view is hidden and nothing else
                        // changes.
                        val request = mViewModel.postUpdateImgBookFlag.value ?: return
                        // chatinquiryPric was already set to the new price in the dialog's
                        // onPositive, so the label shows the price that was just sent.
                        chat_pric.text = String.format("%d元/次", mViewModel.chatinquiryPric)
                        layout_edit_chat.visibility = if (request.enable == "1") View.VISIBLE else View.GONE
                    }
                    Status.ERROR -> {
                        dismissLoading()
                        showToast(resource.message)
                    }
                    else -> {
                    }
                }
            }

        })

        viewModel.updateVideoBookFlagResponse.observe(this, object : Observer<Resource<Any>> {
            override fun onChanged(resource: Resource<Any>?) {
                resource ?: return
                val status = resource.status ?: return
                when (status) {
                    Status.SUCCESS -> {
                        dismissLoading()
                        val request = mViewModel.postUpdateVideoBookConfig.value ?: return
                        // Uses "%d" because the stored price is an Int, unlike the Double
                        // formatted with "%.0f" in the config observer.
                        video_pric.text = String.format("%d元/次", mViewModel.videoinquiryPric)
                        layout_set_video.visibility = if (request.enable == "1") View.VISIBLE else View.GONE
                        // The switch is set from the request, because turning video on first
                        // forces it off until this success arrives. This is a programmatic change,
                        // so the switch listener, which checks isPressed, does not post again.
                        switch_video.isChecked = request.enable == "1"
                        if (request.enable == "1") {
                            updateBoottomView()
                        }
                    }
                    Status.ERROR -> {
                        dismissLoading()
                        showToast(resource.message)
                    }
                    else -> {
                    }
                }
            }

        })

    }

    override fun initView() {

        // The spaces at index 3 and index 20 are placeholders that the two ImageSpans draw over.
        // Editing this text shifts those indices, so the setSpan ranges must be moved to match.
        val tipStr = "注：“ ”为当日有固定排班，右上角标有“ ”为修改了当日排班"
        val spannable = SpannableString(tipStr)
        val dayBlockIcon = ContextCompat.getDrawable(this@ScheduleMainActivity, R.mipmap.icon_calendar_day_block_green)
        // An ImageSpan draws nothing without bounds, so each icon is sized to its drawable's
        // minimum size; the !! throws if the resource cannot be loaded.
        dayBlockIcon!!.setBounds(0, 0, dayBlockIcon.minimumWidth, dayBlockIcon.minimumHeight)
        val dayBlockSpan = ImageSpan(dayBlockIcon)
        spannable.setSpan(dayBlockSpan, 3, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val redDotIcon = ContextCompat.getDrawable(this@ScheduleMainActivity, R.mipmap.icon_day_red_dot)
        redDotIcon!!.setBounds(0, 0, redDotIcon.minimumWidth, redDotIcon.minimumHeight)
        val redDotSpan = ImageSpan(redDotIcon)
        spannable.setSpan(redDotSpan, 20, 21, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        videobooking_tip.text = spannable


        switch_fast.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Only user presses count; isChecked changes made in code, such as in the
                // observers or dialog callbacks, do not post a request.
                if (buttonView.isPressed) {
                    showPostLoading()
                    mViewModel.fastEnable.value = isChecked
                }
            }

        })

        switch_chat.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (buttonView.isPressed) {
                    // Turning chat on first asks for a price, and the request is posted only on
                    // confirm. Cancelling turns the switch back off in code, which the isPressed
                    // check ignores.
                    if (isChecked) {
                        var dialog = PricingDialog.onNewInstance(mViewModel.chatinquiryPric)
                        dialog.setClickListener(object : PricingDialog.PricingDialogClickListener {
                            override fun onPositive(pric: Int) {
                                mViewModel.chatinquiryPric = pric
                                showPostLoading()
                                mViewModel.postUpdateImgBookFlag.value = (UpdateBookFlagRequestBean("1", pric.toString()))
                            }

                            override fun needShowToast(message: String) {
                                showToast(message)
                            }

                            override fun onNegative() {
                                switch_chat.isChecked = false
                            }

                        })
                        dialog.show(supportFragmentManager,"PricingDialog")
                    } else {
                        showPostLoading()
                        // Disabling sends "0" with no price.
                        mViewModel.postUpdateImgBookFlag.value = (UpdateBookFlagRequestBean("0"))
                    }
                }
            }

        })

        switch_video.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (buttonView.isPressed) {
                    if (isChecked) {
                        // Needs the loaded doctor config; if it has not arrived yet, the handler
                        // returns and the switch stays as pressed.
                        val info = mViewModel.doctorConfigResponse.value?.data?.config ?: return
                        // Video booking can be priced only when isSetNormalSchedule is 1;
                        // otherwise the doctor is asked to create a normal schedule first.
                        if (info.isSetNormalSchedule == 1) {
                            // The switch is turned on again once the server confirms the update
                            switch_video.isChecked = false
                            var dialog = PricingDialog.onNewInstance(mViewModel.videoinquiryPric)
                            dialog.setClickListener(object : PricingDialog.PricingDialogClickListener {
                                override fun onPositive(pric: Int) {
                                    mViewModel.videoinquiryPric = pric
                                    showPostLoading()
                                    mViewModel.postUpdateVideoBookConfig.value = (UpdateBookFlagRequestBean("1", pric.toString()))
                                }

                                override fun needShowToast(message: String) {
                                    showToast(message)
                                }

                                override fun onNegative() {

                                }

                            })
                            dialog.show(supportFragmentManager,"PricingDialog")
                        } else {
                            // The switch stays off here. The positive button opens the normal
                            // setting screen without a price extra, and the price it returns is
                            // sent in onActivityResult.
                            switch_video.isChecked = false
                            var dialog = YesOrNoDialog.onNewInstance("您尚未有固定排班\n排班完成后即可使用视频预约问诊", "前去排班")
                            dialog.setYesOrNoDialogClickListener(object : YesOrNoDialog.YesOrNoDialogClickListener {
                                override fun onYesOrNoDialogNegative() {
                                    switch_video.isChecked = false
                                }

                                override fun onYesOrNoDialogPositive() {
                                    val intent = Intent(this@ScheduleMainActivity, NormalSettingActivity::class.java)
                                    startActivityForResult(intent, changeNormalRequestCode)
                                }

                            })
                            dialog.show(supportFragmentManager,"YesOrNoDialog")
                        }
                    } else {
                        showPostLoading()
                        mViewModel.postUpdateVideoBookConfig.value = (UpdateBookFlagRequestBean("0"))
                    }
                }
            }
        })

        dayschedule_recyclerview.layoutManager = LinearLayoutManager(this)
        dayschedule_recyclerview.addItemDecoration(DividerLine())
        dayschedule_recyclerview.isNestedScrollingEnabled = false;
        // Starts with no data; rows arrive from the scheduleDateResponse observer.
        workDayscheduleAdapter = WorkDayscheduleAdapter(null)
        dayschedule_recyclerview.adapter = workDayscheduleAdapter

        // Picking a day posts scheduleDate for the day's slots, and paging the calendar posts
        // monthScheduleDate for that month's marks, both as the calendar's formatted day strings.
        custom_calendar.setOnCalendarChangeListener(object : CustomCalendar.OnCalendarChangeListener {
            override fun onSelectDate(formatDay: String) {
                mViewModel.scheduleDate.value = formatDay
            }

            override fun onCalendarPageSelected(formatDay: String) {
                mViewModel.monthScheduleDate.value = formatDay
            }

        })

        back.setOnClickListener(this)
        layout_edit_chat.setOnClickListener(this)
        layout_edit_video.setOnClickListener(this)
        to_normalsetting.setOnClickListener(this)
        layout_to_specialsetting.setOnClickListener(this)

        // Starts the chain: config response, then, if video booking is on, the month marks and the
        // day's schedule.
        mViewModel.startfetchDoctorConfig.value = true
    }

    /**
     * Both results are acted on only with RESULT_OK; for the normal screen, an Intent must also be
     * present.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == changeNormalRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A missing price extra falls back to 0, and video booking is still enabled with
                // that price.
                val price = data.getIntExtra("KEY_RESULT_VIDEO_PRICE", 0)
                mViewModel.videoinquiryPric = price
                showPostLoading()
                mViewModel.postUpdateVideoBookConfig.value = (UpdateBookFlagRequestBean("1", price.toString()))
            }
        } else if (requestCode == changeSpecialRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The marks and list are refreshed even when no date is returned. When a date is
                // returned, it is selected in the calendar and posted as the new scheduleDate so
                // the list follows it.
                updateBoottomView()
                if (data != null) {
                    val selectedDate: CalendarDate = data.getSerializableExtra("KEY_RESULT_SELECTED_DATE") as CalendarDate
                    custom_calendar.changeSelectDay(selectedDate)
                    mViewModel.scheduleDate.value = selectedDate.toString()?.let { DateTimeUtil.formatDate(it) }
                }
            }
        }
    }

    // Re-posts the current dates so the calendar marks and the day's schedule are fetched again
    private fun updateBoottomView() {
        // Assigning a LiveData its own value still notifies observers, which is what forces the
        // refetch. With no selected date yet, both the day and the month start from the current
        // time.
        if (mViewModel.scheduleDate.value != null) {
            mViewModel.monthScheduleDate.value = mViewModel.monthScheduleDate.value
            mViewModel.scheduleDate.value = mViewModel.scheduleDate.value
        } else {
            mViewModel.scheduleDate.value = DateTimeUtil.getNowTime()
            mViewModel.monthScheduleDate.value = DateTimeUtil.getNowTime()
        }
    }

    /**
     * Clicks for the views registered at the end of initView are routed here by view id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
            R.id.to_normalsetting -> {
                val intent = Intent(this@ScheduleMainActivity, NormalSettingActivity::class.java)
                // Sends the current video price so the normal setting screen can start from it.
                intent.putExtra("KEY_BOOK_VIDEO_PRICE", mViewModel.videoinquiryPric)
                startActivityForResult(intent, changeNormalRequestCode)
            }
            R.id.layout_to_specialsetting -> {
                val intent = Intent(this@ScheduleMainActivity, SpecialSettingActivity::class.java)
                // Sends the calendar's selected date to the special setting screen, which may send
                // back a different date in KEY_RESULT_SELECTED_DATE.
                intent.putExtra("KEY_SELECTED_DATE", custom_calendar.selectedDate)
                startActivityForResult(intent, changeSpecialRequestCode)
            }

            // Editing a price re-sends enable "1" with the new value, so the same flag update
            // refreshes the label. Cancelling the dialog changes nothing.
            R.id.layout_edit_video -> {
                var dialog = PricingDialog.onNewInstance(mViewModel.videoinquiryPric)
                dialog.setClickListener(object : PricingDialog.PricingDialogClickListener {
                    override fun onPositive(pric: Int) {
                        mViewModel.videoinquiryPric = pric
                        showPostLoading()
                        mViewModel.postUpdateVideoBookConfig.value = (UpdateBookFlagRequestBean("1", pric.toString()))
                    }

                    override fun needShowToast(message: String) {
                        showToast(message)
                    }

                    override fun onNegative() {

                    }

                })
                dialog.show(supportFragmentManager,"PricingDialog")
            }
            R.id.layout_edit_chat -> {
                var dialog = PricingDialog.onNewInstance(mViewModel.chatinquiryPric)
                dialog.setClickListener(object : PricingDialog.PricingDialogClickListener {
                    override fun onPositive(pric: Int) {
                        mViewModel.chatinquiryPric = pric
                        showPostLoading()
                        mViewModel.postUpdateImgBookFlag.value = (UpdateBookFlagRequestBean("1", pric.toString()))
                    }

                    override fun needShowToast(message: String) {
                        showToast(message)
                    }

                    override fun onNegative() {

                    }

                })
                dialog.show(supportFragmentManager,"PricingDialog")
            }
        }
    }
}

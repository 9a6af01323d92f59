/*
 * Edits a week of appointment time slots: a seven-column weekday grid sets the view model's
 * scheduleWeekday, and the three-column slot grid is filled from scheduleResponse. Slots are
 * changed one at a time through SingleChangeScheduleDialog, or in a batch mode (the adapter's
 * showSelectd flag) where taps toggle slots and MultipleChangeScheduleDialog applies one edit to
 * all selected ones. Saving posts the adapter's list to saveDayScheduleData, but only once a video
 * booking price is entered. A save response with code 2 sends its conflict list to
 * HandelConflictActivity. After any successful save, leaving the screen returns the price as the
 * activity result.
 */
package com.vellalor.doctorplus.ui.schedule.normal

import android.app.Activity
import android.content.Intent
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.schedule.adapter.DayscheduleAdapter
import com.vellalor.doctorplus.ui.schedule.bean.ScheduleBean
import com.vellalor.doctorplus.ui.schedule.conflict.HandelConflictActivity
import com.vellalor.doctorplus.ui.schedule.normal.adapter.ScheduleWeekAdapter
import com.vellalor.doctorplus.ui.schedule.normal.bean.ConflictOrderBean
import com.vellalor.doctorplus.ui.schedule.normal.bean.ScheduleWeekBean
import com.vellalor.doctorplus.ui.schedule.normal.dialog.MultipleChangeScheduleDialog
import com.vellalor.doctorplus.ui.schedule.normal.dialog.SingleChangeScheduleDialog
import com.vellalor.doctorplus.util.ViewHelpers
import com.vellalor.doctorplus.widget.GridSpacingItemDecoration
import com.vellalor.doctorplus.widget.WarnDialog

/**
 * 正常排班
 */
class NormalSettingActivity : BaseActivity<NormalSettingViewModel>(), View.OnClickListener {

    /**
     * Intent keys: KEY_BOOK_VIDEO_PRICE is read from the launching intent to prefill the price
     * field, and KEY_RESULT_VIDEO_PRICE carries the entered price back in the result intent.
     */
    companion object {
        const val KEY_BOOK_VIDEO_PRICE = "KEY_BOOK_VIDEO_PRICE"
        const val KEY_RESULT_VIDEO_PRICE = "KEY_RESULT_VIDEO_PRICE"
    }

    /**
     * Copies of the day's slots taken on entering batch mode, or on loading another day in it.
     * Cancel restores them, which undoes every toggle made in that mode.
     */
    private var temList: MutableList<ScheduleBean>?=null

    /**
     * Assigned in initView; its showSelectd flag is the batch-mode switch that the click handlers,
     * the response observer and the positive button all branch on.
     */
    lateinit var dayscheduleAdapter: DayscheduleAdapter

    /**
     * Observes the slot load and the save results; each SUCCESS and ERROR branch dismisses the
     * loading indicator that was shown before the request.
     */
    override fun subscribeUi(viewModel: NormalSettingViewModel) {
        viewModel.scheduleResponse.observe(this, Observer { response ->
            when (response?.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    dayscheduleAdapter.setNewData(response.data?.schedule)
                    // A day loaded in batch mode is what cancel then restores.
                    if (dayscheduleAdapter.showSelectd) {
                        temList = response.data?.schedule?.map { it.copy() }?.toMutableList()
                    }
                }
                Status.ERROR -> {
                    dismissLoading()
                    showToast(response.message)
                }
            }
        })

        viewModel.saveDayScheduleResponse.observe(this, Observer { response ->
            when (response?.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    response.data?.let {
                        // Set on any successful save with data, including the conflict case; from
                        // then on, onBackPressed requires a price and returns it instead of just
                        // finishing.
                        viewModel.alreadySave = true
                        //如果返回值是2 说明有需要处理的冲突排班
                        if (it.code == 2) {
                            val dialog = WarnDialog.newInstance(getString(R.string.tip_handel_conflict))
                            dialog.setCancelableSet(false)
                            dialog.setOnWarnDialogClickListener(object :
                                WarnDialog.OnWarnDialogClickListener {
                                override fun onPositive() {
                                    val intent = Intent(
                                        this@NormalSettingActivity,
                                        HandelConflictActivity::class.java
                                    )

                                    // The extra needs a concrete ArrayList, so cancelOrder is
                                    // cast; this list is the only data handed to the conflict
                                    // screen here.
                                    intent.putExtra("KEY_CONFLICT_LIST", it.cancelOrder as ArrayList<ConflictOrderBean>)
                                    startActivity(intent);
                                }
                            })
                            dialog.show(supportFragmentManager, "WarnDialog")

                            // Leaves the observer so the conflict case never shows the success
                            // toast.
                            return@Observer
                        } else {
                            showToast("保存成功.")
                        }
                    }
                }
                Status.ERROR -> {
                    dismissLoading()
                    showToast(response.message)
                }
            }
        })
    }

    /**
     * Builds both grids, wires the taps, prefills the price and selects Monday, which starts the
     * first slot load.
     */
    override fun initView() {

        findViewById<RecyclerView>(R.id.week_recyclerview).run {
            // Seven columns, so the seven weekday cells fit in one row.
            layoutManager = GridLayoutManager(this@NormalSettingActivity, 7)
        }

        // Converts 10 dp to pixels for the spacing; at a display density of 2.0 this gives 20F,
        // then toInt truncates any fraction.
        val weekItemOffset = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 10F,
            getResources().getDisplayMetrics()
        )
        findViewById<RecyclerView>(R.id.week_recyclerview).addItemDecoration(
            GridSpacingItemDecoration(
                7, weekItemOffset.toInt(), false
            )
        )

        // Day numbers 1 to 7 run Monday to Sunday; Monday starts selected to match the
        // scheduleWeekday value of 1 set at the end of initView.
        val weekAdapter =
            ScheduleWeekAdapter(
                mutableListOf<ScheduleWeekBean>(
                    ScheduleWeekBean(1, "周一", true),
                    ScheduleWeekBean(2, "周二"),
                    ScheduleWeekBean(3, "周三"),
                    ScheduleWeekBean(4, "周四"),
                    ScheduleWeekBean(5, "周五"),
                    ScheduleWeekBean(6, "周六"),
                    ScheduleWeekBean(7, "周日")
                )
            )

        weekAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                val scheduleWeekList = adapter.data as MutableList<ScheduleWeekBean>
                // A reload happens only when a different day is tapped. For example, with day 3
                // current, tapping Wednesday (3) does nothing, while tapping Friday sets 5.
                if (mViewModel.scheduleWeekday.value == null
                    || mViewModel.scheduleWeekday.value != scheduleWeekList[position].day){
                    // Clears every flag before setting the tapped one, so exactly one day is
                    // highlighted.
                    for (week in scheduleWeekList) {
                        week.selected = false
                    }
                    scheduleWeekList[position].selected = true
                    adapter.setNewData(scheduleWeekList)

                    // The loading shown here is dismissed by the SUCCESS and ERROR branches of the
                    // scheduleResponse observer.
                    showfetchLoading()
                    mViewModel.scheduleWeekday.setValue(scheduleWeekList[position].day)
                }
            }
        })

        findViewById<RecyclerView>(R.id.week_recyclerview).adapter = weekAdapter


        val dayItemOffset = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 15F,
            getResources().getDisplayMetrics()
        )

        findViewById<RecyclerView>(R.id.dayschedule_recyclerview).run {
            // Three slot cells per row, spaced 15 dp apart by the decoration below.
            layoutManager = GridLayoutManager(this@NormalSettingActivity, 3)
        }

        findViewById<RecyclerView>(R.id.dayschedule_recyclerview).addItemDecoration(
            GridSpacingItemDecoration(
                3, dayItemOffset.toInt(), false
            )
        )

        findViewById<RecyclerView>(R.id.dayschedule_recyclerview).isNestedScrollingEnabled = false
        // Starts with no data; the scheduleResponse observer supplies the slots.
        dayscheduleAdapter = DayscheduleAdapter(
            null
        )
        dayscheduleAdapter.showUseNum = false
        dayscheduleAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {

                val scheduleList = dayscheduleAdapter.data
                // In batch mode, a tap flips selection and enable together. A selected slot
                // becomes enable 0 and unselected; an unselected slot becomes enable 1 and
                // selected. So deselecting a slot in this mode also disables it.
                if (dayscheduleAdapter.showSelectd)  {
                    scheduleList[position].enable = if (scheduleList[position].selected)  0 else  1
                    scheduleList[position].selected = scheduleList[position].enable != 0
                    dayscheduleAdapter.setNewData(scheduleList)
                }else{
                    // Outside batch mode, the tapped slot goes to a dialog. On confirm, the first
                    // slot with the same timeStr takes its enable and num. If no timeStr matches,
                    // the list is left unchanged.
                    val dialog = SingleChangeScheduleDialog.onNewInstance(scheduleList[position])
                    dialog.setClickListener(object : SingleChangeScheduleDialog.ChangeDialogClickListener{
                        override fun onPositive(scheduleInfo: ScheduleBean) {
                            for (info in scheduleList) {
                                if (info.timeStr == scheduleInfo.timeStr) {
                                    info.enable = scheduleInfo.enable
                                    info.num = scheduleInfo.num
                                    break
                                }
                            }
                            dayscheduleAdapter.setNewData(scheduleList)
                        }
                    })
                    dialog.show(supportFragmentManager,"SingleChangeScheduleDialog")
                }
            }
        })

        findViewById<RecyclerView>(R.id.dayschedule_recyclerview).adapter = dayscheduleAdapter

        // 0 is the default when the extra is absent, so a missing or non-positive price leaves the
        // field empty.
        val price = intent.getIntExtra(KEY_BOOK_VIDEO_PRICE,0)
        if (price > 0) {
            findViewById<EditText>(R.id.edit_videobook_price).setText(price.toString())
        }

        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_select_all).setOnClickListener(this)
        findViewById<TextView>(R.id.cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.positive).setOnClickListener(this)

        // Loads Monday's slots; no loading indicator is shown for this first request.
        mViewModel.scheduleWeekday.setValue(1)
    }

    /**
     * Runs before any child view gets the event; it always passes the event on to super, so taps
     * still reach their views after the keyboard check.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val v: View? = currentFocus
            ViewHelpers.hideKeyboard(ev, v, this)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Before any successful save, this just finishes with no result. After one, it stays on the
     * screen until the price is neither empty nor "0", then returns the price as RESULT_OK.
     */
    override fun onBackPressed() {
        if (mViewModel.alreadySave) {

            if (findViewById<EditText>(R.id.edit_videobook_price).text.toString().length != 0
                && findViewById<EditText>(R.id.edit_videobook_price).text.toString() != "0"
            ) {
                val intent = Intent()
                intent.putExtra(KEY_RESULT_VIDEO_PRICE,findViewById<EditText>(R.id.edit_videobook_price).text.toString().toInt())
                setResult(Activity.RESULT_OK, intent);
                finish()
            }else{
                showToast("请先输入视频预约定价")
            }
        }else {
            finish()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_normal_setting
    }

    /**
     * Handles the back button, the batch/select-all toggle, cancel, and the save/modify button.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                onBackPressed()
            }
            R.id.layout_select_all -> {
                // Entering batch mode: each slot's selected flag starts from enable == 1, and a
                // copy of each slot goes into temList for cancel. The label switches to
                // select-all, cancel appears, and positive becomes the modify action.
                if (!dayscheduleAdapter.showSelectd) {
                    val scheduleList = dayscheduleAdapter.data

                    temList = ArrayList<ScheduleBean>()

                    for (info in scheduleList) {
                        info.selected = info.enable == 1
                        temList?.add(info.copy())
                    }
                    dayscheduleAdapter.setNewData(scheduleList)

                    findViewById<ImageView>(R.id.flag_can_select_all).visibility = View.GONE
                    findViewById<TextView>(R.id.text_select_all).text = "全选"

                    dayscheduleAdapter.changeShowSelectd(true)

                    findViewById<TextView>(R.id.cancel).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.positive).text = "修改"
                }else{
                    // Already in batch mode, this is select-all: every slot becomes selected and
                    // enabled.
                    val scheduleList = dayscheduleAdapter.data
                    for (info in scheduleList) {
                        info.selected = true
                        info.enable = 1
                    }
                    dayscheduleAdapter.setNewData(scheduleList)
                }
            }
            R.id.cancel -> { //取消
                findViewById<ImageView>(R.id.flag_can_select_all).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_select_all).text = "批量修改"
                // Restores the snapshot from entering batch mode or from the last day loaded in
                // it, discarding the toggles made since.
                dayscheduleAdapter.setNewData(temList)
                dayscheduleAdapter.changeShowSelectd(false)

                findViewById<TextView>(R.id.cancel).visibility = View.GONE
                findViewById<TextView>(R.id.positive).text = "保存"
            }
            R.id.positive -> {//保存/修改
                // In batch mode, positive gathers the selected slots. For example, with 6 slots
                // and 2 selected, the dialog gets those 2. If none are selected, it just leaves
                // batch mode. Either way the toggled enable values stay in the list, because
                // temList is not restored here.
                if (dayscheduleAdapter.showSelectd) {
                    val scheduleList = dayscheduleAdapter.data
                    val selectedList = ArrayList<ScheduleBean>()
                    for (info in scheduleList) {
                        if (info.selected) {
                            selectedList.add(info)
                        }
                    }
                    if (selectedList.size > 0) {
                        val dialog = MultipleChangeScheduleDialog.onNewInstance(selectedList)
                        dialog.setClickListener(object :
                            MultipleChangeScheduleDialog.ChangeDialogClickListener {
                            override fun onPositive(scheduleInfos: List<ScheduleBean>) {
                                // Matches each edited slot back to the list by timeStr, copying
                                // enable and num onto the first match.
                                for (info in scheduleInfos) {
                                    for (old in scheduleList) {
                                        if (old.timeStr == info.timeStr) {
                                            old.enable = info.enable
                                            old.num = info.num
                                            break
                                        }
                                    }
                                }
                                dayscheduleAdapter.setNewData(scheduleList)


                                // Batch mode ends only here in the dialog path, after the edit is
                                // applied; until then, the screen stays in batch mode.
                                findViewById<ImageView>(R.id.flag_can_select_all).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.text_select_all).text = "批量修改"
                                dayscheduleAdapter.changeShowSelectd(false)

                                findViewById<TextView>(R.id.cancel).visibility = View.GONE
                                findViewById<TextView>(R.id.positive).text = "保存"
                            }
                        })
                        dialog.show(supportFragmentManager, "MultipleChangeScheduleDialog")
                    }else{
                        findViewById<ImageView>(R.id.flag_can_select_all).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.text_select_all).text = "批量修改"
                        dayscheduleAdapter.changeShowSelectd(false)

                        findViewById<TextView>(R.id.cancel).visibility = View.GONE
                        findViewById<TextView>(R.id.positive).text = "保存"
                    }
                } else {
                    // Save is blocked until a price other than empty or "0" is entered. Only the
                    // slot list is posted; the loading shown here is dismissed by the
                    // saveDayScheduleResponse observer.
                    if (findViewById<EditText>(R.id.edit_videobook_price).text.toString().length != 0
                        && findViewById<EditText>(R.id.edit_videobook_price).text.toString() != "0"
                    ) {
                        showPostLoading()
                        mViewModel.saveDayScheduleData.value = dayscheduleAdapter.data
                    }else{
                        showToast("请先输入视频预约定价")
                    }
                }
            }
        }
    }
}

/*
 * Shows one consultation order and lets the doctor cancel it, accept it, or write and review
 * prescriptions for it. Every load or reload starts by setting `startFetchOrderDetail`, and the
 * `orderDetailResponse` observer then fills the patient fields, the report-image grid and the tip
 * and bottom buttons for the order's status. For waiting or in-progress orders it also starts a
 * one-second timer held in `compositeDisposable`. Broadcasts, IM messages from "administrator" and
 * a returned prescription each clear that disposable before refetching, so only one timer runs.
 * The bottom buttons pick their action from the text they currently show, so that text acts as the
 * state the click handlers read.
 */
package com.vellalor.doctorplus.ui.videoinquiry.detail

import android.content.Intent
import android.content.IntentFilter
import android.util.TypedValue
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.PostCancelOrderRequestBean
import com.vellalor.doctorplus.ui.chatinquiry.detail.dialog.CacncelDialog
import com.vellalor.doctorplus.ui.chatinquiry.detail.dialog.SelectRxtypeDialog
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.RxHistoryActivity
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.bean.PatientRxHistoryBean
import com.vellalor.doctorplus.ui.make.ChineseAdvisoryMakeActivity
import com.vellalor.doctorplus.ui.make.WestAdvisoryMakeActivity
import com.vellalor.doctorplus.ui.prescription.data.Disease
import com.vellalor.doctorplus.ui.videoinquiry.VideoRefreshInquiryBroadcastReceiver
import com.vellalor.doctorplus.ui.videoinquiry.advisory.VideoAdvisoryActivity
import com.vellalor.doctorplus.util.DateTimeUtil
import com.vellalor.doctorplus.util.DebugLog
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import com.vellalor.doctorplus.widget.GridSpacingItemDecoration
import com.vellalor.doctorplus.widget.adapter.SelectImgAdapter
import com.vellalor.doctorplus.widget.showimage.ShowImagesDialog
import com.vellalor.doctorplus.window.WindowShowService
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_videoinquiry_detail.*
import java.util.concurrent.TimeUnit

class VideoinquiryDetailActivity : BaseActivity<VideoinquiryDetailViewModel>(), TIMMessageListener {

    companion object {
        const val KEY_ORDER_ID = "KEY_ORDER_ID"
    }


    /**
     * Status code of the last loaded order; the timer reads it on each tick to choose its time
     * limit and its label.
     */
    private var nowStatus = 0
    private var mPatientId = 0L
    private var mConsultationId = 0L

    /**
     * Count of prescriptions already written for this order; it sets the labels and visibility of
     * both bottom buttons in status 5.
     */
    private var mPrescriptionNum = 0

    private lateinit var selectImgAdapter: SelectImgAdapter
    private var mRoomId = ""
    private var videoRefreshInquiryBroadcastReceiver: VideoRefreshInquiryBroadcastReceiver? = null
    private var mStoreNo = ""
    /**
     * Request code for the prescription-writing screens; an OK result from any of them reloads the
     * order.
     */
    private val madePrescription = 13142
    /**
     * Seconds already spent in the current phase when the detail loaded; each timer tick adds its
     * own count to this base.
     */
    private var lastSecends = 0L
    /**
     * Request code for the prescription history screen; its result can start a rewrite of an
     * earlier prescription.
     */
    private val recreateRequestCode = 18198

    /**
     * Diagnoses copied from the order for the prescription screen. A load whose diagnose list is
     * null leaves this unchanged, so a value from an earlier load can remain.
     */
    private var mDiseaseList: MutableList<Disease>? = null


    override fun getContentViewId() = R.layout.activity_videoinquiry_detail

    override fun subscribeUi(viewModel: VideoinquiryDetailViewModel) {
        // Runs on each new detail response. Only SUCCESS with a non-null order updates the screen;
        // ERROR shows a toast and keeps whatever is already displayed.
        viewModel.orderDetailResponse.observe(this, { response ->
            when (response?.status) {
                Status.SUCCESS -> {
                    response.data?.order?.apply {
                        if (diagnoseList != null) {
                            // A fresh list is made on each load, so a refresh does not append
                            // duplicates of earlier diagnoses.
                            mDiseaseList = mutableListOf()
                            diagnoseList.forEach {
                                mDiseaseList?.add(Disease(it.diagnoseName, it.diagnoseId))
                            }
                        }
                        mRoomId = roomId
                        mStoreNo = storeNo
                        order_source.text = when (orderSource) {
                            0 -> "来自：小程序"
                            1 -> "来自：药店端"
                            2 -> "来自：ipad端"
                            else -> ""
                        }
                        actionbar_title.text = if (type == 2) "视频问诊" else "图文问诊"
                        this@VideoinquiryDetailActivity.name.text = name
                        this@VideoinquiryDetailActivity.age.text = age
                        this@VideoinquiryDetailActivity.sex.text = sex
                        // Both -1 and 0 mean no weight and show "-"; any other value, for example
                        // 65, shows as "65 kg".
                        this@VideoinquiryDetailActivity.weight.text = if (weight == -1 || weight == 0) "-" else String.format(
                            "%d kg",
                            weight
                        )
                        this@VideoinquiryDetailActivity.area.text = area
                        this@VideoinquiryDetailActivity.idcard.text = idcard
                        this@VideoinquiryDetailActivity.phone.text = phone
                        illness_desc.text = illnessDesc
                        // reportPic is a comma-separated list of paths. Doubled or trailing commas
                        // produce empty pieces, which the filter drops before they reach the
                        // adapter.
                        val pathList = reportPic.split(",")
                        selectImgAdapter.setNewData(pathList.filter { it.isNotEmpty() })
                        nowStatus = status
                        mPatientId = patientId
                        mConsultationId = consultationId
                        mPrescriptionNum = prescriptionNum
                        // The return flag is shown only when payType is 1.
                        return_flag.visibility = if (payType == 1) VISIBLE else GONE
                        // The booking time is hidden by default, and only the status 6 branch can
                        // show it again.
                        layout_booktime.visibility = GONE
                        when (status) {
                            0, 1 -> {
                                // Waiting (0) counts from the begin time and in-progress (1)
                                // counts from the accept time. The difference is divided by 1000,
                                // so both values are milliseconds. For example, a start 90 000 ms
                                // before now gives 90 seconds.
                                lastSecends = (DateTimeUtil.getUnixTime() - if (status == 0) beginTimeStr else acceptTimeStr) / 1000
                                // Ticks every second; waiting times out after an hour, a consultation ends after 20 minutes
                                Observable.interval(1, TimeUnit.SECONDS)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : Observer<Long> {
                                        override fun onSubscribe(d: Disposable) {
                                            // Adding the subscription to the shared container is
                                            // what lets clear(), here or before a refetch, stop
                                            // this timer.
                                            compositeDisposable?.add(d)
                                        }

                                        override fun onNext(t: Long) {
                                            // interval emits 0 after the first second, so the
                                            // first label shows lastSecends itself one second
                                            // after loading. For example, lastSecends 1195 in
                                            // status 1 reaches the limit on tick t=5 (1200).
                                            val allSeconds = lastSecends + t
                                            // The limit is 3600 seconds while waiting and 1200
                                            // seconds once the consultation has started.
                                            if (allSeconds >= if (nowStatus == 0) 3600 else 1200) {
                                                // Stops the timer so the final label is not
                                                // overwritten; the view stays as it is until the
                                                // next refetch.
                                                compositeDisposable?.clear()
                                                tip.text =
                                                    if (nowStatus == 0) "超时未接诊" else String.format(
                                                        "已结束  %s", DateTimeUtil.fetFormtString(
                                                            allSeconds
                                                        )
                                                    )
                                                // Only a waiting timeout hides the bottom bar here;
                                                // in status 1 the bar is already hidden by the line
                                                // that follows the subscribe call.
                                                if (nowStatus == 0) {
                                                    layout_bottom.visibility = GONE
                                                }
                                            } else {
                                                tip.text = if (nowStatus == 0) String.format(
                                                    "已等待  %s", DateTimeUtil.fetFormtString(
                                                        allSeconds
                                                    )
                                                ) else String.format(
                                                    "问诊中  %s", DateTimeUtil.fetFormtString(
                                                        allSeconds
                                                    )
                                                )
                                            }
                                        }

                                        // Timer errors are ignored, so the label simply stops
                                        // updating.
                                        override fun onError(e: Throwable) {

                                        }

                                        override fun onComplete() {
                                        }
                                    })
                                // These visibility lines run right after subscribing, before the
                                // first tick. The accept button shows only when videoFlag is
                                // non-zero.
                                right_bottom_button.visibility = if (videoFlag == 0) GONE else VISIBLE
                                layout_bottom.visibility = if (nowStatus == 1) GONE else VISIBLE
                            }
                            // Statuses 2, 3 and 4 start no timer. They show a fixed tip and the
                            // cancel reason, and they hide the bottom bar.
                            2 -> {
                                tip.text = "超时未接诊"
                                layout_bottom.visibility = GONE
                                this@VideoinquiryDetailActivity.cancelType.text = String.format("原因:%s", cancelDesc)
                                layout_reason.visibility = VISIBLE
                            }
                            3 -> {
                                tip.text = "医生取消"
                                layout_bottom.visibility = GONE
                                this@VideoinquiryDetailActivity.cancelType.text = String.format("原因:%s", cancelDesc)
                                layout_reason.visibility = VISIBLE
                            }
                            4 -> {
                                tip.text = "用户取消"
                                layout_bottom.visibility = GONE
                                this@VideoinquiryDetailActivity.cancelType.text = String.format("原因:%s", cancelDesc)
                                layout_reason.visibility = VISIBLE
                            }
                            5 -> {
                                // Shows the length of the consultation from accept to end. A
                                // non-positive difference, for example from missing times, shows
                                // only "已结束".
                                tip.text = if (endTimeStr - acceptTimeStr > 0) String.format(
                                    "已结束  %s",
                                    DateTimeUtil.fetFormtString(
                                        (endTimeStr - acceptTimeStr) / 1000
                                    )
                                ) else "已结束"
                                // Neither of these texts is "接诊" or "取消", so in status 5 a right
                                // click opens the prescription flow and a left click opens the
                                // prescription history.
                                right_bottom_button.text =
                                    if (mPrescriptionNum == 0) "开处方" else "继续开方"
                                left_bottom_button.text =
                                    String.format("已开处方(%d)", mPrescriptionNum)
                                // The history button is hidden until at least one prescription
                                // exists.
                                left_bottom_button.visibility = if (mPrescriptionNum == 0) GONE else VISIBLE
                                layout_bottom.visibility = VISIBLE
                            }
                            6 -> {
                                // The booking row appears only when bookShowTime is non-empty, and
                                // the right button is hidden for a booked order that has not
                                // started.
                                booktime.text = bookShowTime
                                layout_booktime.visibility = if (bookShowTime.isEmpty()) GONE else VISIBLE
                                tip.text = "预约用户未开始问诊"
                                right_bottom_button.visibility = GONE
                                layout_bottom.visibility = VISIBLE
                            }
                        }
                    }
                }
                Status.ERROR -> {
                    showToast(response.message)
                }
            }
        })
        // Loading was shown when the cancel dialog was confirmed; success closes this screen.
        viewModel.cancelOrderResponse.observe(this, { response ->
            when (response?.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    showToast("取消成功.")
                    finish()
                }
                Status.ERROR -> {
                    dismissLoading()
                    showToast(response.message)
                }
            }
        })
        // On a successful accept, the floating window service is stopped and the advisory screen
        // opens with the order id and the room id from the latest detail load.
        viewModel.acceptOrderResponse.observe(this, { response ->
            when (response?.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    showToast("接诊成功.")
                    stopService(Intent(this, WindowShowService::class.java))
                    val intent = Intent(this, VideoAdvisoryActivity::class.java)
                    intent.putExtra(KEY_ORDER_ID, mViewModel.orderId)
                    intent.putExtra("KEY_ROOM_ID", mRoomId)
                    startActivity(intent)
                    finish()
                }
                Status.ERROR -> {
                    dismissLoading()
                    showToast(response.message)
                }
            }
        })
    }

    override fun initView() {
        // Must run before the fetch below, since the view model loads by orderId; a missing extra
        // gives 0.
        mViewModel.orderId = intent.getLongExtra(KEY_ORDER_ID, 0)
        setFinishActivity(true)
        // Gap of 15 dp converted to pixels, used both as the grid spacing and in the cell width.
        val spacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            15f, resources.displayMetrics
        )
        // Cell width is the screen width minus two outer and three inner gaps, split over 4
        // columns. For example, a 1080 px screen at density 3 gives spacing 45, and (1080 - 90 -
        // 135) / 4 = 213.75, which truncates to 213.
        val width = (resources.displayMetrics.widthPixels -
                spacing * 2 - spacing * 3) / 4

        recyclerview.layoutManager = GridLayoutManager(this, 4)
        recyclerview.addItemDecoration(
            GridSpacingItemDecoration(
                4,
                spacing.toInt(),
                false
            )
        )
        selectImgAdapter = SelectImgAdapter(width.toInt(), null)
        selectImgAdapter.onSelectImgClickListener = object : SelectImgAdapter.OnSelectImgClickListener {
            // Opens a full-screen viewer over the whole image list, starting at the tapped image.
            override fun onImageClick(dataList: MutableList<String>, position: Int) {
                ShowImagesDialog.onNewInstance(dataList, position)
                    .show(supportFragmentManager, "ShowImagesDialog")
            }

            override fun onDeleteClick(dataList: MutableList<String>, position: Int) {
            }

        }
        recyclerview.adapter = selectImgAdapter
        back.setOnClickListener(this)
        left_bottom_button.setOnClickListener(this)
        right_bottom_button.setOnClickListener(this)

        // On either registered broadcast, the running timer is stopped before the refetch so that
        // the reload does not start a second one.
        videoRefreshInquiryBroadcastReceiver = VideoRefreshInquiryBroadcastReceiver(object : VideoRefreshInquiryBroadcastReceiver.VideoRefreshInquiryReceiver {
            override fun onRefreshWait() {
                compositeDisposable?.clear()
                mViewModel.startFetchOrderDetail.value = true
            }
        })
        // One receiver listens for both actions; it is unregistered in onDestroy.
        val inquiryFilter = IntentFilter("android.intent.action.dsldoctor.ACTION_REFRESH_INQUIRY_COUNT")
        inquiryFilter.addAction("android.intent.action.dsldoctor.ACTION_CANCEL_WINDOW")
        registerReceiver(videoRefreshInquiryBroadcastReceiver, inquiryFilter)
        // Registers for IM pushes so server notices can reload the order; removed in onDestroy.
        TIMManager.getInstance().addMessageListener(this)
        mViewModel.startFetchOrderDetail.value = true
    }


    /**
     * Refetches for each one-to-one message from the "administrator" sender that has at least one
     * element, unless the last lifecycle event is ON_PAUSE. Several matching messages in one batch
     * each trigger a refetch.
     */
    override fun onNewMessages(msgs: MutableList<TIMMessage>?): Boolean {
        if (msgs != null && msgs.size > 0) {
            for (msg in msgs) {
                if (msg.conversation.type == TIMConversationType.C2C && msg.sender == "administrator" && (nowLifeEvent != Lifecycle.Event.ON_PAUSE)) {
                    DebugLog.i("${localClassName}监听服务器消息 msg = $msg")
                    if (msg.elementCount > 0) {
                        // Clears the current timer first, as the broadcast path does, so the
                        // reload starts at most one timer.
                        compositeDisposable?.clear()
                        mViewModel.startFetchOrderDetail.value = true
                    }
                }
            }
        }
        return false
    }


    override fun onDestroy() {
        super.onDestroy()
        // Undoes both registrations made in initView.
        TIMManager.getInstance().removeMessageListener(this)
        if (videoRefreshInquiryBroadcastReceiver != null) {
            unregisterReceiver(videoRefreshInquiryBroadcastReceiver)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A prescription written from this screen changes the prescription count, so the order is
        // reloaded to update the buttons.
        if (requestCode == madePrescription) {
            if (resultCode == RESULT_OK) {
                mViewModel.startFetchOrderDetail.value = true
            }
        } else if (requestCode == recreateRequestCode) {
            // The history screen returns the chosen earlier prescription. An rxType of 0 opens the
            // western form; any other value opens the Chinese one. Both pass that prescription's
            // id so it can be written again.
            if (resultCode == RESULT_OK && data != null) {
                val recreatePrescriptionBean =
                    data.getParcelableExtra<PatientRxHistoryBean>("KEY_RESULT_PRESCRIPTION_BEAN")
                if (recreatePrescriptionBean.rxType == 0) {
                    // Runs only when an order detail is already loaded; otherwise the result is
                    // dropped without effect.
                    mViewModel.orderDetailResponse.value?.data?.order?.apply {
                        val intent = Intent(this@VideoinquiryDetailActivity, WestAdvisoryMakeActivity::class.java)
                        intent.putExtra(KEY_ORDER_ID, mViewModel.orderId)
                        intent.putExtra("KEY_STORE_NO", mStoreNo)
                        intent.putExtra(
                            "KEY_RECREATE_PRESCRIPTION_ID",
                            recreatePrescriptionBean.id
                        )
                        startActivityForResult(intent, madePrescription)
                    }
                } else {
                    mViewModel.orderDetailResponse.value?.data?.order?.apply {
                        val intent =
                            Intent(this@VideoinquiryDetailActivity, ChineseAdvisoryMakeActivity::class.java)
                        intent.putExtra(KEY_ORDER_ID, mViewModel.orderId)
                        intent.putExtra("KEY_STORE_NO", mStoreNo)
                        intent.putExtra(
                            "KEY_RECREATE_PRESCRIPTION_ID",
                            recreatePrescriptionBean.id
                        )
                        startActivityForResult(intent, madePrescription)
                    }
                }
            }
        }
    }


    /**
     * Both bottom buttons dispatch on their visible text, not on a stored state, so changing their
     * labels changes which action runs.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.left_bottom_button -> {
                when ((v as TextView).text.toString()) {
                    "取消" -> {
                        // On confirm, a loading indicator is shown and the cancel request is
                        // posted with the reason, the cancel type and the order id, the last two
                        // as strings. The observer of cancelOrderResponse handles the result.
                        val cacncelDialog = CacncelDialog.onNewInstance()
                        cacncelDialog.setOnCacncelDialogClickListener(object : CacncelDialog.OnCacncelDialogClickListener {
                            override fun onPositive(cancelType: Int, reason: String) {
                                showPostLoading()
                                mViewModel.postCancelOrderRequest.value = PostCancelOrderRequestBean(
                                    reason, cancelType.toString(), mViewModel.orderId.toString()
                                )
                            }

                        })
                        cacncelDialog.show(supportFragmentManager, "CacncelDialog")
                    }
                    else -> {
                        // Any other left label opens the patient's prescription history with flag
                        // 3; a chosen prescription comes back through recreateRequestCode.
                        val intent = Intent(this, RxHistoryActivity::class.java)
                        intent.putExtra("KEY_PATIENT_ID", mPatientId)
                        intent.putExtra("KEY_CONSULTATION_ID", mConsultationId)
                        intent.putExtra(
                            "KEY_SHOW_RECREATE", 3
                        )
                        startActivityForResult(intent, recreateRequestCode)
                    }
                }
            }
            R.id.right_bottom_button -> {
                when ((v as TextView).text.toString()) {
                    "接诊" -> {
                        // The accept result arrives in the acceptOrderResponse observer, which
                        // hides the loading indicator.
                        showPostLoading()
                        mViewModel.postAcceptOrder.value = true
                    }
                    else -> {
                        // Before any prescription screen opens, the old order id and a copy of the
                        // diagnoses are stored in static fields of the western form. This happens
                        // only when a diagnose list has been loaded.
                        if (mDiseaseList != null) {
                            WestAdvisoryMakeActivity.oldOrderId = mViewModel.orderId
                            WestAdvisoryMakeActivity.editDiseaseList = mutableListOf()
                            mDiseaseList?.forEach {
                                WestAdvisoryMakeActivity.editDiseaseList.add(Disease(it.diseaseName, it.icd))
                            }
                        }
                        // When the stored setting allows Chinese medicine, the doctor picks the
                        // prescription type in a dialog; otherwise the western form opens
                        // directly. Every path uses madePrescription, so a saved prescription
                        // reloads the order.
                        if (NonCachedSharedPreferencesManager.isContainChineseMedicine()) {
                            val selectRxtypeDialog = SelectRxtypeDialog.onNewInstance()
                            selectRxtypeDialog.setOnDialogClickListener(object : SelectRxtypeDialog.OnSelectRxtypeDialogClickListener {
                                override fun onTraditional() {
                                    val intent =
                                        Intent(this@VideoinquiryDetailActivity, ChineseAdvisoryMakeActivity::class.java)
                                    intent.putExtra(KEY_ORDER_ID, mViewModel.orderId)
                                    intent.putExtra("KEY_STORE_NO", mStoreNo)
                                    startActivityForResult(intent, madePrescription)
                                }

                                override fun onModern() {
                                    val intent = Intent(this@VideoinquiryDetailActivity, WestAdvisoryMakeActivity::class.java)
                                    intent.putExtra(KEY_ORDER_ID, mViewModel.orderId)
                                    intent.putExtra("KEY_STORE_NO", mStoreNo)
                                    startActivityForResult(intent, madePrescription)
                                }

                            })
                            selectRxtypeDialog.show(supportFragmentManager, "SelectRxtypeDialog")
                        } else {
                            val intent = Intent(this, WestAdvisoryMakeActivity::class.java)
                            intent.putExtra(KEY_ORDER_ID, mViewModel.orderId)
                            intent.putExtra("KEY_STORE_NO", mStoreNo)
                            startActivityForResult(intent, madePrescription)
                        }
                    }
                }
            }
            R.id.back -> {
                finish()
            }
        }
    }
}

/*
 * Runs the doctor's screen for one chat consultation order. It loads the order detail, turns the
 * server status into one of four local states, and lets refreshView redraw the screen from that
 * state. While the order is in progress, a once-per-second timer shows the elapsed time and
 * switches the order to overtime when it passes a limit. The same screen hosts the IM chat with
 * the patient. From it the doctor can accept, cancel or end the order, send saved phrases or
 * pictures, write or re-create prescriptions, and view the patient's evaluation. Requests go to
 * the view model by writing trigger values, and results come back through the observers set up in
 * subscribeUi; an IM custom message from "administrator" also forces a reload.
 */
package com.vellalor.doctorplus.ui.chatinquiry.detail

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.universal.ImCustomBean
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.PhrasesBean
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.PostCancelOrderRequestBean
import com.vellalor.doctorplus.ui.chatinquiry.detail.dialog.AddPhrasesDialog
import com.vellalor.doctorplus.ui.chatinquiry.detail.dialog.CacncelDialog
import com.vellalor.doctorplus.ui.chatinquiry.detail.dialog.PatientEvaluationDialog
import com.vellalor.doctorplus.ui.chatinquiry.detail.dialog.SelectPhrasesDialog
import com.vellalor.doctorplus.ui.chatinquiry.detail.dialog.SelectRxtypeDialog
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.RxHistoryActivity
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.bean.PatientRxHistoryBean
import com.vellalor.doctorplus.ui.home.mine.evaluation.bean.EvaluationCommentBean
import com.vellalor.doctorplus.ui.make.ChineseAdvisoryMakeActivity
import com.vellalor.doctorplus.ui.make.WestAdvisoryMakeActivity
import com.vellalor.doctorplus.ui.prescription.data.Disease
import com.vellalor.doctorplus.util.DateTimeUtil
import com.vellalor.doctorplus.util.DebugLog
import com.vellalor.doctorplus.util.GlideImageEngine
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import com.vellalor.doctorplus.util.ViewHelpers
import com.vellalor.doctorplus.widget.YesOrNoDialog
import com.vellalor.doctorplus.widget.tencentim.modules.chat.ChatLayout
import com.vellalor.doctorplus.widget.tencentim.modules.chat.base.ChatInfo
import com.vellalor.doctorplus.widget.tencentim.modules.chat.layout.inputmore.CustomInputMoreFragment
import com.vellalor.doctorplus.widget.tencentim.modules.message.MessageInfoUtil
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Implements TIMMessageListener so it can react to server pushes; it registers itself in initView
 * and unregisters in onDestroy.
 */
class ChatinquiryDetailActivity : BaseActivity<ChatinquiryDetailViewModel>(), TIMMessageListener {
    /**
     * Set from the loaded order; stays 0 until the first successful detail fetch, and toRxhistory
     * sends it as is.
     */
    private var mPatientId = 0L
    private var mConsultationId = 0L
    /**
     * Always holds one of the four STATUS_ constants. It changes only in the order-detail
     * observer, on a successful accept, and when the timer reaches its limit.
     */
    private var nowStatus = STATUS_UNSTARTED
    /**
     * Seconds already elapsed when the order detail arrived. The timer adds its tick count to this
     * value; for a completed order it is the total duration shown in the tip.
     */
    private var lastSecends = 0L
    /**
     * Request code for both prescription screens. A RESULT_OK under this code clears running
     * timers and reloads the order.
     */
    private val madePrescription = 13142
    /**
     * Current interval subscription; startCountDown disposes it before starting a new one.
     */
    private var countDownDisposable: Disposable? = null
    /**
     * Picks the timer limit: 2880 * 60 = 172800 seconds (48 hours) when true, otherwise 20 * 60 =
     * 1200 seconds.
     */
    private var isBook: Boolean = false
    /**
     * Null until an order with a diagnose list arrives; toMarkRx copies it for the western
     * prescription screen.
     */
    private var mDiseaseList: MutableList<Disease>? = null
    /**
     * Shown in the "他的处方(n)" label; when it is 0 the left button is hidden and the right one reads
     * "开处方" instead of "继续开方".
     */
    private var mPrescriptionNum = 0
    /**
     * Request code for the prescription history screen, whose result carries a prescription to
     * re-create.
     */
    private val recreateRequestCode = 18198

    override fun getContentViewId(): Int {
        return R.layout.activity_chatinquiry_detail
    }

    /**
     * All observers are bound to this activity's lifecycle. A null value or any status other than
     * SUCCESS and ERROR (such as loading) is ignored.
     */
    override fun subscribeUi(viewModel: ChatinquiryDetailViewModel) {
        viewModel.cancelOrderResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    showToast("取消成功.")
                    // A cancelled order has nothing left to show, so the screen closes after the
                    // toast.
                    finish()
                }
                Status.ERROR -> {
                    dismissLoading()
                    showToast(it.message)
                }
            }
        })

        viewModel.acceptOrderResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    // Accepting starts a fresh session, so the elapsed base is reset to 0.
                    // refreshView then shows the input bar and starts the timer from zero.
                    lastSecends = 0L
                    nowStatus = STATUS_ING
                    refreshView()
                }
                Status.ERROR -> {
                    dismissLoading()
                    showToast(it.message)
                }
            }
        })

        viewModel.completeOrderResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    showToast("提交结束咨询成功.")
                    finish()
                }
                Status.ERROR -> {
                    dismissLoading()
                    showToast(it.message)
                }
            }
        })

        // kept observed so the phrase list is loaded; it is read when the phrase dialog opens
        viewModel.phrasesResponse.observe(this, Observer { })

        viewModel.addPhraseResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    // The add-phrase path never calls showPostLoading, so unlike delete there is
                    // no loading dialog to dismiss here.
                    showToast("添加常用语成功.")
                    // Reloads the phrase list so the next phrase dialog includes the new entry.
                    mViewModel.startFetchDoctorPhrase.value = true
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })

        viewModel.deletePhraseResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    showToast("删除常用语成功.")
                    // Reloads the phrase list so the deleted entry no longer appears in the next
                    // dialog.
                    mViewModel.startFetchDoctorPhrase.value = true
                }
                Status.ERROR -> {
                    dismissLoading()
                    showToast(it.message)
                }
            }
        })

        // This observer fires on every detail fetch (start, onResume, after a prescription, after
        // an IM push), so everything below must be safe to repeat.
        viewModel.orderDetailResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { it1 ->
                        it1.order?.let { it2 ->

                            if(it2.diagnoseList != null){
                                // Rebuilt from scratch on each fetch so repeated loads don't
                                // duplicate entries. If a later order has no diagnose list, the
                                // earlier list is kept.
                                mDiseaseList = ArrayList()
                                for(diagnoseBean in it2.diagnoseList){
                                    mDiseaseList?.add(Disease(diagnoseBean.diagnoseName, diagnoseBean.diagnoseId))
                                }
                            }

                            // Source codes 0, 1 and 2 get a label; any other value clears the
                            // text.
                            val orderSource = when(it2.orderSource){
                                0 -> { "来自：小程序" }
                                1 -> { "来自：药店端" }
                                2 -> { "来自：ipad端" }
                                else -> { "" }
                            }
                            findViewById<TextView>(R.id.order_source).text = orderSource

                            // Server status 1 gives in-progress, with lastSecends = (now -
                            // acceptTimeStr) / 1000; a difference of 125000 gives 125. Status 5
                            // gives completed, with lastSecends = (endTimeStr - acceptTimeStr) /
                            // 1000. Statuses 2–4 give completed and leave lastSecends unchanged.
                            // Status 0 gives unstarted. Any other status leaves nowStatus as it
                            // was.
                            when (it2.status) {
                                1 -> {
                                    lastSecends =
                                        (DateTimeUtil.getUnixTime() - it2.acceptTimeStr) / 1000
                                    nowStatus = STATUS_ING
                                }
                                5 -> {
                                    nowStatus = STATUS_COMPLETED
                                    lastSecends = (it2.endTimeStr - it2.acceptTimeStr) / 1000
                                }
                                2, 3, 4 -> {
                                    nowStatus = STATUS_COMPLETED
                                }
                                0 -> {
                                    nowStatus = STATUS_UNSTARTED
                                }
                            }
                            // Patient, consultation and prescription count are stored before
                            // refreshView, because refreshView reads mPrescriptionNum for the
                            // button labels.
                            mPatientId = it2.patientId
                            mConsultationId = it2.consultationId
                            mPrescriptionNum = it2.prescriptionNum
                            refreshView()

                            // The chat is set up again on every successful fetch and then bound to
                            // a one-to-one conversation with the order's IM user id.
                            findViewById<ChatLayout>(R.id.chat_layout).initDefault()
                            val chatInfo = ChatInfo()
                            chatInfo.type = TIMConversationType.C2C
                            chatInfo.id = it2.imUserId
                            findViewById<ChatLayout>(R.id.chat_layout).chatInfo = chatInfo

                        }
                    }
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })

        // result false means the patient has not left an evaluation, and only a toast is shown.
        viewModel.commentByIdResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.let { it1 ->

                        if (it1.result) {
                            // The comment object is converted into EvaluationCommentBean by
                            // serialising it to JSON and parsing it back, which maps matching
                            // field names.
                            val gson = Gson()
                            val jsonString = gson.toJson(it1.comment)
                            val evaluationBean =
                                gson.fromJson<EvaluationCommentBean>(jsonString, EvaluationCommentBean::class.java)

                            PatientEvaluationDialog.onNewInstance(evaluationBean)
                                .show(supportFragmentManager, "PatientEvaluationDialog")
                        } else {
                            showToast("该患者还没评价.")
                        }
                    }
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })
    }

    override fun initView() {
        // The order id must be set before the fetch triggers below. A missing extra yields 0.
        mViewModel.orderId = intent.getLongExtra(KEY_ORDER_ID, 0L)
        isBook = intent.getBooleanExtra(KEY_IS_BOOK, false)

        // These clicks go to this activity's onClick, which dispatches on the view id.
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<Button>(R.id.complete).setOnClickListener(this)
        findViewById<ChatLayout>(R.id.chat_layout).inputLayout.findViewById<TextView>(R.id.send_phrase)
            .setOnClickListener(this)

        findViewById<ChatLayout>(R.id.chat_layout).inputLayout.setOnMoreFragmentClick(
            object : CustomInputMoreFragment.OnCustomInputMoreClickListener {
                override fun onSendPicClick() {
                    // Single-image gallery picker with a camera option. The chosen file comes back
                    // in onActivityResult under requestSelectSendImageCode.
                    PictureSelector.create(this@ChatinquiryDetailActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .isCamera(true)
                        .isZoomAnim(true)
                        .imageEngine(GlideImageEngine)
                        .minimumCompressSize(100)
                        .isDragFrame(false)
                        .forResult(requestSelectSendImageCode)
                }

                override fun onRxClick() {
                    toMarkRx()
                    // The keyboard is hidden after the prescription screen has been launched.
                    findViewById<ChatLayout>(R.id.chat_layout).inputLayout.hideSoftInput()
                }

                override fun onRxHistoryClick() {
                    toRxhistory()
                }
            }
        )

        findViewById<LinearLayout>(R.id.layout_show_evaluation).setOnClickListener(this)
        findViewById<TextView>(R.id.left_bottom_button).setOnClickListener(this)
        findViewById<TextView>(R.id.right_bottom_button).setOnClickListener(this)

        // Paired with removeMessageListener in onDestroy; without that removal the activity would
        // keep receiving pushes after it is gone.
        TIMManager.getInstance().addMessageListener(this)

        // The first phrase and order-detail loads; the order detail then drives status, timer and
        // chat setup.
        mViewModel.startFetchDoctorPhrase.value = true
        mViewModel.startFetchOrderDetail.value = true

        // A one-shot timer that hides the soft keyboard on the main thread one second after setup.
        Observable.timer(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                findViewById<ChatLayout>(R.id.chat_layout).inputLayout.hideSoftInput()
            }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the order each time the screen comes back into view, so status and prescription
        // count reflect changes made elsewhere.
        mViewModel.startFetchOrderDetail.value = true
    }

    override fun onDestroy() {
        super.onDestroy()
        TIMManager.getInstance().removeMessageListener(this)
        // The chat session is closed after the listener is removed.
        findViewById<ChatLayout>(R.id.chat_layout).exitChat()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestSelectSendImageCode) {
            if (resultCode == Activity.RESULT_OK) {
                val selectList = PictureSelector.obtainMultipleResult(data)
                if (selectList.isNotEmpty()) {
                    // The picker allows at most one image, so only the first path is passed to the
                    // input layout for sending.
                    findViewById<ChatLayout>(R.id.chat_layout).inputLayout.notifyImageLocalPath(selectList[0].path)
                }
            }
        } else if (requestCode == madePrescription) {
            if (resultCode == Activity.RESULT_OK) {
                // Stops the running timer before the reload. If the order is still in progress,
                // refreshView starts a new one.
                compositeDisposable?.clear()
                mViewModel.startFetchOrderDetail.value = true
            }
        } else if (requestCode == recreateRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val patientRxHistoryBean: PatientRxHistoryBean =
                        data.getParcelableExtra("KEY_RESULT_PRESCRIPTION_BEAN")
                    // rxType 0 opens the western prescription screen and any other value opens the
                    // Chinese one. Both pass the order id, the store number and the history
                    // prescription's id to re-create. Nothing launches unless the order detail has
                    // loaded.
                    if (patientRxHistoryBean.rxType == 0) {
                        //西医
                        mViewModel.orderDetailResponse.value?.let {
                            it.data?.let { it1 ->
                                it1.order?.let { it2 ->
                                    val intent = Intent(this@ChatinquiryDetailActivity, WestAdvisoryMakeActivity::class.java)
                                    intent.putExtra("KEY_ORDER_ID", mViewModel.orderId)
                                    intent.putExtra("KEY_STORE_NO", it2.storeNo)
                                    intent.putExtra("KEY_RECREATE_PRESCRIPTION_ID", patientRxHistoryBean.id)
                                    startActivityForResult(intent, madePrescription)
                                }
                            }
                        }
                    } else {
                        //中医
                        mViewModel.orderDetailResponse.value?.let {
                            it.data?.let { it1 ->
                                it1.order?.let { it2 ->
                                    val intent = Intent(this@ChatinquiryDetailActivity, ChineseAdvisoryMakeActivity::class.java)
                                    intent.putExtra("KEY_ORDER_ID", mViewModel.orderId)
                                    intent.putExtra("KEY_STORE_NO", it2.storeNo)
                                    intent.putExtra("KEY_RECREATE_PRESCRIPTION_ID", patientRxHistoryBean.id)
                                    startActivityForResult(intent, madePrescription)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * On every ACTION_DOWN, the focused view and the event go to ViewHelpers.hideKeyboard. The
     * event is still passed to super, so normal touch handling continues.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View
            val v = currentFocus
            ViewHelpers.hideKeyboard(ev, v, this@ChatinquiryDetailActivity)
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * Only one-to-one messages from the sender "administrator" are handled, and only while the
     * last lifecycle event is not ON_PAUSE. The first element is read as a custom element and its
     * ext bytes are parsed as ImCustomBean JSON.
     */
    override fun onNewMessages(msgs: MutableList<TIMMessage>?): Boolean {
        if (msgs.isNullOrEmpty()) return false

        msgs.forEach {
            if (it.conversation.type == TIMConversationType.C2C && it.sender == "administrator" && nowLifeEvent != Lifecycle.Event.ON_PAUSE) {
                DebugLog.i("${localClassName}监听服务器消息 msg = $it")

                if (it.elementCount > 0) {
                    val gson = Gson()
                    val customeElement: TIMCustomElem = it.getElement(0) as TIMCustomElem
                    val bytes: ByteArray = customeElement.ext
                    val imCustomBean =
                        gson.fromJson(String(bytes), ImCustomBean::class.java)

                    // Only type "doctorCount" with sound 0 triggers a reload; every other type is
                    // ignored.
                    when (imCustomBean.type) {
                        "doctorCount" -> {
                            if (imCustomBean.sound == 0) {
                                mViewModel.startFetchOrderDetail.value = true
                            }
                        }
                    }
                }
            }
        }

        // false is returned on every path, including after handling a message.
        return false
    }

    /***
     * 开始订单计时
     */
    private fun startCountDown() {
        // Disposing the previous subscription keeps a single ticker writing to the tip when
        // refreshView enters the in-progress state more than once.
        countDownDisposable?.dispose()
        //计时器开始工作
        Observable.interval(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.rxjava3.core.Observer<Any> {
                override fun onNext(t: Any) {
                    val aLong = t as Long
                    // interval emits 0, 1, 2, … once per second, so with lastSecends = 1190 the
                    // tenth tick (value 10) gives time 1200.
                    val time = lastSecends + aLong
                    // With isBook false the limit is 1200 seconds, so time 1200 switches to
                    // overtime. With isBook true the limit is 172800 seconds.
                    if (time >= (if (isBook) 2880 * 60 else 20 * 60)) {
                        findViewById<TextView>(R.id.tip).text =
                            String.format("已结束  %s", DateTimeUtil.fetFormtString(time))
                        // Clearing the composite stops this interval, because onSubscribe added it
                        // there, before the state moves to overtime.
                        compositeDisposable?.clear()
                        nowStatus = STATUS_OVERTIME
                        refreshView()
                    } else {
                        findViewById<TextView>(R.id.tip).text =
                            String.format("问诊中  %s", DateTimeUtil.fetFormtString(time))
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    // Kept both for a targeted dispose in startCountDown and in the composite, so
                    // a clear elsewhere also stops it.
                    countDownDisposable = d
                    compositeDisposable?.add(d)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {
                }
            })
    }

    /***
     * 刷新View
     */
    private fun refreshView() {
        // Each branch sets only some views; views it doesn't touch keep what the layout or an
        // earlier branch left. Only the in-progress branch starts the timer and only the completed
        // branch stops it.
        when (nowStatus) {
            STATUS_UNSTARTED -> {
                findViewById<ChatLayout>(R.id.chat_layout).inputLayout.visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
            }
            STATUS_ING -> {
                findViewById<Button>(R.id.complete).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE

                findViewById<ChatLayout>(R.id.chat_layout).inputLayout.visibility = View.VISIBLE

                findViewById<TextView>(R.id.tip).visibility = View.VISIBLE
                startCountDown()
            }
            STATUS_OVERTIME -> {
                findViewById<LinearLayout>(R.id.layout_show_evaluation).visibility = View.VISIBLE

                // Overtime and completed both offer the prescription history (when the count is
                // nonzero) and a prescribe button, and both hide the chat input.
                findViewById<TextView>(R.id.left_bottom_button).text = String.format("他的处方(%d)", mPrescriptionNum)
                findViewById<TextView>(R.id.left_bottom_button).visibility = if(mPrescriptionNum != 0){
                    View.VISIBLE
                }else{
                    View.GONE
                }
                findViewById<TextView>(R.id.right_bottom_button).text = if(mPrescriptionNum != 0){
                    "继续开方"
                }else{
                    "开处方"
                }

                findViewById<Button>(R.id.complete).visibility = View.GONE

                findViewById<ChatLayout>(R.id.chat_layout).inputLayout.visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
            }
            STATUS_COMPLETED -> {
                // The order has ended, so any running timer is stopped before the final duration
                // is shown.
                compositeDisposable?.clear()

                findViewById<Button>(R.id.complete).visibility = View.INVISIBLE

                findViewById<TextView>(R.id.tip).text =
                    String.format("已结束  %s", DateTimeUtil.fetFormtString(lastSecends))
                findViewById<TextView>(R.id.tip).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.layout_show_evaluation).visibility = View.VISIBLE
                findViewById<TextView>(R.id.left_bottom_button).text = String.format("他的处方(%d)", mPrescriptionNum)
                findViewById<TextView>(R.id.left_bottom_button).visibility = if(mPrescriptionNum != 0){
                    View.VISIBLE
                }else{
                    View.GONE
                }
                findViewById<TextView>(R.id.right_bottom_button).text = if(mPrescriptionNum != 0){
                    "继续开方"
                }else{
                    "开处方"
                }

                findViewById<ChatLayout>(R.id.chat_layout).inputLayout.visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
            }
        }
    }

    /***
     * 跳转到处方历史
     */
    private fun toRxhistory() {
        // The history screen gets the patient and consultation ids plus KEY_SHOW_RECREATE. Its
        // result arrives under recreateRequestCode.
        val intent = Intent(this@ChatinquiryDetailActivity, RxHistoryActivity::class.java)
        intent.putExtra("KEY_PATIENT_ID", mPatientId)
        intent.putExtra("KEY_CONSULTATION_ID", mConsultationId)
        intent.putExtra("KEY_SHOW_RECREATE", 3)
        startActivityForResult(intent, recreateRequestCode)
    }

    /***
     * 开处方
     */
    private fun toMarkRx() {

        // Before either prescription screen opens, the order id and a fresh copy of the diagnoses
        // are put into static fields on WestAdvisoryMakeActivity. This happens only when the order
        // had a diagnose list.
        if(mDiseaseList != null){
            WestAdvisoryMakeActivity.oldOrderId = mViewModel.orderId
            WestAdvisoryMakeActivity.editDiseaseList = ArrayList()
            for(disease in mDiseaseList!!){
                WestAdvisoryMakeActivity.editDiseaseList.add(Disease(disease.diseaseName, disease.icd))
            }
        }

        //如果指定店铺包含中医施方
        if(NonCachedSharedPreferencesManager.isContainChineseMedicine()){
            val selectRxtypeDialog = SelectRxtypeDialog.onNewInstance()
            selectRxtypeDialog.setOnDialogClickListener(object : SelectRxtypeDialog.OnSelectRxtypeDialogClickListener{
                override fun onTraditional() {
                    mViewModel.orderDetailResponse.value?.let {
                        it.data?.let { it1 ->
                            it1.order?.let { it2 ->
                                val intent = Intent(this@ChatinquiryDetailActivity, ChineseAdvisoryMakeActivity::class.java)
                                intent.putExtra("KEY_ORDER_ID", mViewModel.orderId)
                                intent.putExtra("KEY_STORE_NO", it2.storeNo)
                                startActivityForResult(intent, madePrescription)
                            }
                        }
                    }
                }
                override fun onModern() {
                    mViewModel.orderDetailResponse.value?.let {
                        it.data?.let { it1 ->
                            it1.order?.let { it2 ->
                                val intent = Intent(this@ChatinquiryDetailActivity, WestAdvisoryMakeActivity::class.java)
                                intent.putExtra("KEY_ORDER_ID", mViewModel.orderId)
                                intent.putExtra("KEY_STORE_NO", it2.storeNo)
                                startActivityForResult(intent, madePrescription)
                            }
                        }
                    }
                }
            })
            selectRxtypeDialog.show(supportFragmentManager, "SelectRxtypeDialog")
        }else{
            mViewModel.orderDetailResponse.value?.let {
                it.data?.let { it1 ->
                    it1.order?.let { it2 ->
                        val intent = Intent(this@ChatinquiryDetailActivity, WestAdvisoryMakeActivity::class.java)
                        intent.putExtra("KEY_ORDER_ID", mViewModel.orderId)
                        intent.putExtra("KEY_STORE_NO", it2.storeNo)
                        startActivityForResult(intent, madePrescription)
                    }
                }
            }
        }
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.back -> {
                finish()
            }
            R.id.complete -> {
                // Ending the consultation needs a confirmation; the loading dialog and the request
                // start only on the positive answer.
                val yesOrNoDialog = YesOrNoDialog.onNewInstance("确定要结束本次问诊？")
                yesOrNoDialog.setYesOrNoDialogClickListener(object : YesOrNoDialog.YesOrNoDialogClickListener {
                    override fun onYesOrNoDialogPositive() {
                        showPostLoading()
                        mViewModel.postCompleteOrder.value = true
                    }

                    override fun onYesOrNoDialogNegative() {
                    }
                })
                yesOrNoDialog.show(supportFragmentManager, "YesOrNoDialog")
            }
            R.id.send_phrase -> {

                // Before the phrase list has loaded, or after its fetch failed, the dialog opens
                // empty; a phrase can still be added from it.
                val selectPhrasesBeans =
                    (mViewModel.phrasesResponse.value?.data?.list ?: ArrayList()) as ArrayList<PhrasesBean>

                val selectPhrasesDialog = SelectPhrasesDialog.onNewInstance(selectPhrasesBeans)
                selectPhrasesDialog.setOnSelectPhrasesDialogClickListener(
                    object : SelectPhrasesDialog.OnSelectPhrasesDialogClickListener {
                        override fun onPositive(phrase: String) {
                            // A chosen phrase is sent as an ordinary text message in the current
                            // chat.
                            findViewById<ChatLayout>(R.id.chat_layout)
                                .sendMessage(MessageInfoUtil.buildTextMessage(phrase), false)
                        }

                        override fun addPhrases() {
                            val addPhrasesDialog = AddPhrasesDialog.onNewInstance()
                            addPhrasesDialog.onDialogClickListener = object : AddPhrasesDialog.OnAddPhrasesDialogClickListener {
                                override fun onPositive(editText: String) {
                                    mViewModel.postAddPhrase.value = editText
                                }

                                override fun showDialogToast(message: String) {
                                    showToast(message)
                                }
                            }
                            addPhrasesDialog.show(supportFragmentManager, "AddPhrasesDialog")
                        }

                        override fun onDelete(id: Long) {
                            showPostLoading()
                            mViewModel.postDeletePhraseId.value = id
                        }
                    }
                )
                selectPhrasesDialog.show(supportFragmentManager, "SelectPhrasesDialog")
            }
            R.id.left_bottom_button -> {
                // Unstarted opens the cancel dialog; overtime and completed open the history. In
                // the in-progress state this button does nothing.
                if (nowStatus == STATUS_UNSTARTED) {
                    val cacncelDialog = CacncelDialog.onNewInstance()
                    cacncelDialog.setOnCacncelDialogClickListener(object : CacncelDialog.OnCacncelDialogClickListener {
                        override fun onPositive(cancelType: Int, reason: String) {
                            showPostLoading()
                            // The cancel type and order id are sent as strings together with the
                            // typed reason.
                            mViewModel.postCancelOrderRequest.value = PostCancelOrderRequestBean(
                                reason,
                                cancelType.toString(),
                                mViewModel.orderId.toString()
                            )
                        }
                    })
                    cacncelDialog.show(supportFragmentManager, "CacncelDialog")
                } else if (nowStatus == STATUS_OVERTIME || nowStatus == STATUS_COMPLETED) {
                    toRxhistory()
                }
            }
            R.id.right_bottom_button -> {
                // Unstarted accepts the order; overtime and completed open prescribing. In the
                // in-progress state this button does nothing.
                if (nowStatus == STATUS_UNSTARTED) {
                    showPostLoading()
                    mViewModel.postAcceptOrder.value = true
                } else if (nowStatus == STATUS_OVERTIME || nowStatus == STATUS_COMPLETED) {
                    toMarkRx()
                }
            }
            R.id.layout_show_evaluation -> {
                // Nothing happens until the order detail has loaded, because the consultation id
                // comes from it.
                mViewModel.orderDetailResponse.value?.let {
                    it.data?.let { it1 ->
                        mViewModel.startFetchCommentId.value = it1.order.consultationId
                    }
                }
            }
            else -> {}
        }
    }

    companion object {
        const val KEY_ORDER_ID = "KEY_ORDER_ID"
        const val KEY_IS_BOOK = "KEY_IS_BOOK"

        /**
         * Local screen states, separate from the server's numeric order status mapped in the
         * detail observer.
         */
        const val STATUS_UNSTARTED = 1
        const val STATUS_ING = 2
        const val STATUS_OVERTIME = 3
        const val STATUS_COMPLETED = 4

        /**
         * Request code for the image picker opened from the chat's more panel.
         */
        const val requestSelectSendImageCode = 13141
    }
}

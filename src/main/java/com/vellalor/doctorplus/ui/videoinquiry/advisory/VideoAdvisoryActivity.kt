/*
 * Runs the doctor's side of a video consultation. It joins a TRTC room, shows the elapsed
 * consultation time and lists the prescriptions already issued. It also sends the doctor to the
 * prescription-making screens while a floating window keeps the call visible. initView reads the
 * order and room ids, registers a forced-offline receiver and the IM message listener, and asks
 * the view model for a video signature and the order detail. When the signature arrives, its
 * observer builds TRTC params, creates the shared TRTCCloud and enters the room.
 * TRTCCloudListenerImpl feeds room events back through a weak reference to update the video
 * layout, mRoomMembers and the cloud mix layout. Because onExitRoom finishes the activity,
 * exitRoom is the single ending path for completion, back press and forced offline. Draft
 * prescription state moves between screens through static fields of WestAdvisoryMakeActivity.
 */
package com.vellalor.doctorplus.ui.videoinquiry.advisory

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.base.BaseApplication
import com.vellalor.doctorplus.network.universal.ImCustomBean
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.chatinquiry.detail.dialog.SelectRxtypeDialog
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.RxHistoryActivity
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.bean.PatientRxHistoryBean
import com.vellalor.doctorplus.ui.login.LoginActivity
import com.vellalor.doctorplus.ui.make.ChineseAdvisoryMakeActivity
import com.vellalor.doctorplus.ui.make.WestAdvisoryMakeActivity
import com.vellalor.doctorplus.ui.prescription.data.Disease
import com.vellalor.doctorplus.ui.prescription.myprescription.PrescriptionDetailActivity
import com.vellalor.doctorplus.ui.videoinquiry.advisory.adapter.ShowRxAdapter
import com.vellalor.doctorplus.ui.videoinquiry.advisory.service.FloatVideoWindowService
import com.vellalor.doctorplus.util.DateTimeUtil
import com.vellalor.doctorplus.util.DebugLog
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import com.vellalor.doctorplus.widget.TRTCVideoViewLayout
import com.vellalor.doctorplus.widget.WarnDialog
import com.vellalor.doctorplus.widget.YesOrNoDialog
import com.vellalor.doctorplus.window.WindowShowService
import com.google.gson.Gson
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_video_advisory.*
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * The layout-listener interface receives the doctor's toolbar toggles for remote video, audio and
 * fill mode. The TIM listener receives server pushes while the activity is registered.
 */
class VideoAdvisoryActivity : BaseActivity<VideoAdvisoryViewModel>(),
    TRTCVideoViewLayout.ITRTCVideoViewLayoutListener, TIMMessageListener {
    override fun getContentViewId(): Int {
        return R.layout.activity_video_advisory
    }

    private lateinit var showRxAdapter: ShowRxAdapter

    /**
     * Kept as a string from the intent and converted with toInt when the TRTC params are built and
     * when minimizing, so a non-numeric room id throws NumberFormatException at those points.
     */
    private var roomId = ""

    /**
     * Created only when the signature response arrives and set back to null in onDestroy. Every
     * use goes through ?., so calls made before the signature arrives or after destroy do nothing.
     */
    private var trtcCloud: TRTCCloud? = null
    /**
     * Assigned in the signature observer before enterRoom. enterRoom, startLocalVideo and
     * updateCloudMixtureParams read it, and these run only from that observer or from SDK
     * callbacks registered at the same moment.
     */
    private lateinit var trtcParams: TRTCCloudDef.TRTCParams
    private lateinit var trtcListener: TRTCCloudListenerImpl

    /**
     * mViewUserId is the local doctor id from the signature data. otherViewUserId is the layout
     * key of the remote video that FloatVideoWindowService is told to show; it is written with or
     * without the "0" suffix depending on userExit.
     */
    var mViewUserId = ""
    var otherViewUserId = ""
    /**
     * Raw ids of remote users whose video is currently available. It drives the mix layout and is
     * cleared before each room entry.
     */
    private var mRoomMembers = HashSet<String>()

    private var imforceofflineBroadcastReceiver: ImforceofflineBroadcastReceiver? = null
    /**
     * Set only by the forced-offline receiver. onExitRoom reads it to decide whether to send the
     * user to the login screen.
     */
    private var isLogout = false

    companion object {
        const val KEY_ORDER_ID = "KEY_ORDER_ID"
        const val KEY_ROOM_ID = "KEY_ROOM_ID"

        /**
         * Holds the live layout of the current instance. onDestroy clears it only while it still
         * points at this instance's layout, so a newer instance's value is not wiped.
         */
        var staticVideoViewLayout: TRTCVideoViewLayout? = null
    }

    // 对方是否已退出房间
    var userExit = false

    // 是否完成订单
    var isOrderComplete = false

    /**
     * Request codes that tell onActivityResult whether a result came from a make-prescription
     * screen or from the prescription history screen.
     */
    private val makeRxRequestCode = 8498
    private val recreateRequestCode = 18198

    // 是否有弹出过floatVideo窗口
    private var showFloatVideo = false

    /**
     * Registers the four view-model observers. Each switches on the response status, and any other
     * status, or a null response, falls through the when and is ignored.
     */
    override fun subscribeUi(viewModel: VideoAdvisoryViewModel) {
        viewModel.tencentVideoSigResponse.observe(this, Observer { res ->
            when (res?.status) {

                Status.SUCCESS -> {
                    res.data?.let { data ->
                        mViewUserId = data.doctorId

                        // The room number comes from roomId.toInt(); both trailing string
                        // arguments are empty.
                        trtcParams = TRTCCloudDef.TRTCParams(
                            data.sdkAppId, data.doctorId,
                            data.userSig, roomId.toInt(), "", ""
                        )
                        // Tags the layout and its first view with the doctor id, so that
                        // startLocalVideo finds that view by id and renders the local preview into
                        // it.
                        mVideoViewLayout.setUserId(trtcParams.userId)
                        mVideoViewLayout.setListener(this)
                        val localUserInfo = mVideoViewLayout.getCloudVideoViewByIndex(0)
                        localUserInfo.setUserId(trtcParams.userId)

                        // The listener holds the activity only through a WeakReference, so the SDK
                        // singleton does not keep a destroyed activity reachable.
                        trtcListener =
                            TRTCCloudListenerImpl(
                                this
                            )
                        // A process-wide singleton, released with destroySharedInstance in
                        // onDestroy.
                        trtcCloud = TRTCCloud.sharedInstance(this)
                        trtcCloud?.setListener(trtcListener)

                        // Entering only after setListener ensures onEnterRoom and later room
                        // callbacks reach trtcListener.
                        enterRoom()
                        // Published through the companion object so other components can reach the
                        // live layout; onDestroy resets it.
                        staticVideoViewLayout = mVideoViewLayout
                    }
                }
                Status.ERROR -> {
                    showToast(res.message)
                }
            }
        })


        // On success isOrderComplete is set before exitRoom. The activity then closes through
        // onExitRoom, and from then on back press and the complete button exit directly.
        viewModel.completeOrderResponse.observe(this, Observer { res ->
            when (res?.status) {

                Status.SUCCESS -> {
                    isOrderComplete = true
                    dismissLoading()
                    showToast("提交结束问诊成功.")
                    exitRoom()
                }
                Status.ERROR -> {
                    dismissLoading()
                    showToast(res.message)
                }
            }
        })

        // Runs on every order-detail fetch, which happens on first load, on each resume and on
        // some IM pushes. Work that must happen once is guarded by flags.
        viewModel.orderDetailResponse.observe(this, Observer { res ->
            when (res?.status) {
                Status.SUCCESS -> {
                    res.data?.let { data ->
                        data.order?.let { order ->

                            // 缓存诊断名，开方时使用
                            if (order.diagnoseList != null) {
                                // The cache is rebuilt from scratch on each response, so repeated
                                // fetches do not pile up duplicate diagnoses.
                                mDiseaseList = mutableListOf()
                                for (tempDiseaseBean in order.diagnoseList) {
                                    mDiseaseList?.add(
                                        Disease(
                                            tempDiseaseBean.diagnoseName,
                                            tempDiseaseBean.diagnoseId
                                        )
                                    )

                                }
                            }

                            // One-shot guard: without it each refetch of the detail would start
                            // another one-second timer.
                            if (nonStartTimeCountdown) {
                                nonStartTimeCountdown = false
                                // 开始记时
                                mBeginTimeStr = order.beginTimeStr
                                // The first detail response also triggers the first fetch of the
                                // patient's issued prescriptions.
                                mViewModel.fetchPatientRxHistory.value = true
                                // Ticks every second on the main thread. The subscription is
                                // handed to compositeDisposable, so clear() stops it.
                                Observable.interval(1, TimeUnit.SECONDS)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : io.reactivex.rxjava3.core.Observer<Long> {
                                        override fun onSubscribe(d: Disposable) {
                                            compositeDisposable?.add(d)
                                        }

                                        override fun onNext(t: Long) {
                                            // The division by 1000 treats both times as
                                            // milliseconds. Example: begin 1,000,000 and now
                                            // 1,065,000 give 65 seconds.
                                            timingSeconds =
                                                (DateTimeUtil.getUnixTime() - mBeginTimeStr) / 1000

                                            // Once 3600 is reached the label switches to the ended
                                            // prefix and ticking stops. timingSeconds then stays
                                            // at 3600 or more, so back press exits instead of
                                            // minimizing.
                                            if (timingSeconds >= 3600) {// 超过一小时停止计时
                                                tip.text = String.format(
                                                    "已结束  %s",
                                                    DateTimeUtil.fetFormtString(timingSeconds)
                                                )
                                                // Clears every disposable held in
                                                // compositeDisposable, this timer included.
                                                compositeDisposable?.clear()
                                            } else {
                                                tip.text = String.format(
                                                    "问诊中  %s",
                                                    DateTimeUtil.fetFormtString(timingSeconds)
                                                )
                                            }
                                        }

                                        override fun onError(e: Throwable) {

                                        }

                                        override fun onComplete() {

                                        }
                                    })
                            }

                            // Maps the three known source codes to labels; any other value leaves
                            // the label empty.
                            order_source.text = when (order.orderSource) {
                                0 -> "来自：小程序"
                                1 -> "来自：药店端"
                                2 -> "来自：ipad端"
                                else -> ""
                            }

                            // 状态为5时患者已挂断
                            if (order.status == 5 && !isOrderComplete) {
                                // Flagging the order complete here makes the hang-up dialog appear
                                // only once across repeated detail fetches. It also changes how
                                // back press and the complete button behave.
                                isOrderComplete = true
                                WarnDialog.newInstance(
                                    "患者已挂断，你还可以在该页面开处方或查看处方"
                                ).show(supportFragmentManager, "WarnDialog")
                                // Stops the timer and swaps only the prefix of the current text,
                                // so the elapsed time shown stays frozen.
                                compositeDisposable?.clear()
                                tip.text =
                                    tip.text.toString().replace("问诊中", "已结束")
                            }
                        }
                    }
                }
            }
        })


        // 获取患者已开处方
        viewModel.fetchPatientRxHistoryResponse.observe(this, Observer { res ->
            when (res?.status) {

                Status.SUCCESS -> {
                    res.data?.let { data ->
                        //视频中动态更新处方数量
                        to_prescription.text = String.format("他的处方（%d）", data.total)

                        // Replaces the whole list shown in the side recycler view with the latest
                        // response.
                        showRxAdapter.setNewData(data.list)

                        // When at least one prescription exists, the button and the continue flag
                        // lose their horizontal margins.
                        if (data.total != 0L) {
                            val tLayoutParams =
                                bottom_button.layoutParams as LinearLayout.LayoutParams
                            tLayoutParams.marginStart = 0
                            tLayoutParams.marginEnd = 0
                            bottom_button.layoutParams = tLayoutParams

                            val iLayoutParams = continue_flag.layoutParams as FrameLayout.LayoutParams
                            iLayoutParams.marginEnd = 0
                            continue_flag.layoutParams = iLayoutParams
                        }
                        // Example: a total of 0 shows the plain prescribe label and hides the
                        // history link; a total of 2 shows the continue label and the link with
                        // the count 2.
                        bottom_button.text = if (data.total == 0L) {
                            "开方"
                        } else {
                            "继续开方"
                        }
                        to_prescription.visibility =
                            if (data.total == 0L) View.GONE else View.VISIBLE
                    }
                }
                Status.ERROR -> {
                    showToast(res.message)
                }
            }
        })
    }


    /**
     * Marks the app as being in a video activity (cleared in onDestroy), keeps the screen on and
     * goes fullscreen before any view setup.
     */
    override fun initView() {
        BaseApplication.inVideoActivity = true
        this.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        this.window.setFlags(
            android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
            android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // A missing order id becomes 0.
        mViewModel.orderId = intent.getLongExtra(KEY_ORDER_ID, 0)

        val roomIdExtra = intent.getStringExtra(KEY_ROOM_ID)
        // finish() does not return from initView, so the rest of setup, including the fetch
        // requests, still runs when the room id is missing.
        if (null == roomIdExtra) {
            showToast("错误房间号!")
            finish()
        } else {
            roomId = roomIdExtra
        }

        rx_recyclerview.layoutManager = LinearLayoutManager(this)
        showRxAdapter = ShowRxAdapter(null)
        // Opens the tapped prescription's detail and starts the floating video service for the
        // remote view. showFloatVideo is set so that onRestart stops the service and moves the
        // video back.
        showRxAdapter.setOnItemClickListener { adapter, _, position ->
            val itemBean = adapter.getItem(position) as PatientRxHistoryBean
            val intent = Intent(this@VideoAdvisoryActivity, PrescriptionDetailActivity::class.java)
            intent.putExtra("KEY_DISPLAY", false)
            intent.putExtra("KEY_PRESCRIPTION_ID", itemBean.id)
            startActivity(intent)
            showFloatVideo = true
            val serviceIntent =
                Intent(this@VideoAdvisoryActivity, FloatVideoWindowService::class.java)
            serviceIntent.putExtra(
                "KEY_SHOW_USER_ID",
                otherViewUserId
            )
            startService(serviceIntent)
        }
        rx_recyclerview.adapter = showRxAdapter


        back.setOnClickListener(this)
        complete.setOnClickListener(this)

        bottom_button.setOnClickListener(this)
        to_prescription.setOnClickListener(this)

        // Forced offline marks the logout and leaves the room. onExitRoom then sees isLogout and
        // routes to the login screen.
        imforceofflineBroadcastReceiver = ImforceofflineBroadcastReceiver(object :
            ImforceofflineBroadcastReceiver.ImForceOfflineReceiver {

            override fun onForceOffline() {
                isLogout = true
                exitRoom()
            }

        })

        // Registered here and unregistered in onDestroy.
        registerReceiver(
            imforceofflineBroadcastReceiver,
            IntentFilter("android.intent.action.dsldoctor.ACTION_IM_FORCE_OFFLINE")
        )

        // The signature fetch leads, through its observer, to room entry. The message listener is
        // added before the first detail fetch.
        mViewModel.startFetchTencentVideoSig.value = true
        TIMManager.getInstance().addMessageListener(this)
        mViewModel.startFetchOrderDetail.value = true
    }

    /**
     * Start time taken from the order; it is also passed to WindowShowService when minimizing.
     */
    var mBeginTimeStr: Long = 0   // 计时开始时间

    /**
     * Updated by the timer; onBackPressed compares it against one hour.
     */
    var timingSeconds: Long = 0   // 计时的秒数

    /**
     * Cleared on the first order-detail response so the timer starts only once.
     */
    var nonStartTimeCountdown = true

    /**
     * Runs when the doctor returns from another screen of this task, such as a make-prescription,
     * detail or history screen.
     */
    override fun onRestart() {
        super.onRestart()
        DebugLog.i("onRestart: 触发")

        // The continue flag is visible while any draft field held statically by
        // WestAdvisoryMakeActivity has content, and hidden when all three are empty.
        continue_flag.visibility = if (null == WestAdvisoryMakeActivity.editPatientComplain
            && WestAdvisoryMakeActivity.editDiseaseList.isEmpty()
            && WestAdvisoryMakeActivity.editwestMedicineList.isEmpty()
        ) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // Only when a floating video was started from this screen: stop that service and reattach
        // the video surface here.
        if (showFloatVideo) {
            showFloatVideo = false
            stopService(Intent(this, FloatVideoWindowService::class.java))

            // 悬浮窗关闭后，把视频画面重新挂回原来的视图
            val videoView: TXCloudVideoView =
                mVideoViewLayout.getCloudVideoViewByUseId(otherViewUserId)
                    ?: mVideoViewLayout.getCloudVideoViewByIndex(0)
            // A View can have only one parent, so the TextureView is detached from wherever it
            // currently sits before addVideoView puts it back. If no view matches otherViewUserId,
            // for example while it is still empty, the first view is used.
            val textureView: TextureView? = videoView.videoView
            if (textureView?.parent != null) {
                val parentView = textureView.parent as? ViewGroup
                parentView?.removeView(textureView)
            }
            textureView?.let {
                videoView.addVideoView(it)
            }
        }
    }

    /**
     * Refetching on every resume lets a patient hang-up (status 5) that happened while away show
     * up on return.
     */
    override fun onResume() {
        super.onResume()
        mViewModel.startFetchOrderDetail.value = true
    }


    /**
     * Removes the message listener, clears the static layout only if it is this instance's,
     * releases the shared TRTC instance and unregisters the receiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        TIMManager.getInstance().removeMessageListener(this)
        if (staticVideoViewLayout == mVideoViewLayout) staticVideoViewLayout = null
        BaseApplication.inVideoActivity = false
        TRTCCloud.destroySharedInstance()
        trtcCloud = null
        imforceofflineBroadcastReceiver?.let {
            unregisterReceiver(it)
        }
    }


    /**
     * Encoder, QoS and local capture are configured before entering. Volume evaluation is enabled
     * every 200 ms and feeds onUserVoiceVolume. Clearing mRoomMembers makes the first mix layout
     * contain only the local user.
     */
    private fun enterRoom() {
        //设置视频编码参数，包括分辨率、帧率、码率等等
        setTRTCCloudParam()
        startLocalVideo()
        trtcCloud?.setBeautyStyle(0, 0, 0, 0)
        trtcCloud?.setSystemVolumeType(1)
        trtcCloud?.startLocalAudio()
        trtcCloud?.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL)
        trtcCloud?.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0)
        trtcCloud?.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER)
        trtcCloud?.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE)
        trtcCloud?.enableAudioVolumeEvaluation(200)
        trtcCloud?.setLocalViewMirror(TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO)
        mRoomMembers.clear()
        trtcCloud?.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL)
    }


    // 设置视频编码与网络质量参数
    private fun setTRTCCloudParam() {

        //本地上行视频参数设置
        val encParam = TRTCCloudDef.TRTCVideoEncParam()
        encParam.videoResolution = 108
        encParam.videoFps = 15
        encParam.videoBitrate = 600
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT
        trtcCloud?.setVideoEncoderParam(encParam)

        //上下行网络质量控制参数
        val params = TRTCCloudDef.TRTCNetworkQosParam()
        params.controlMode = TRTCCloudDef.TRTC_QOS_CONTROL_SERVER
        params.preference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_CLEAR
        trtcCloud?.setNetworkQosParam(params)

        //大小画面视频参数设置
        val subParam = TRTCCloudDef.TRTCVideoEncParam()
        subParam.videoResolution = 100
        subParam.videoFps = 15
        subParam.videoBitrate = 100
        subParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT
        trtcCloud?.enableEncSmallVideoStream(false, subParam)
        trtcCloud?.setPriorRemoteVideoStreamType(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG)
    }


    /**
     * Finds the preview view by the doctor id assigned in the signature observer. Custom capture
     * is off, so the SDK's own camera is used; the true argument selects the front camera.
     */
    private fun startLocalVideo() {
        val renderView = mVideoViewLayout.getCloudVideoViewByUseId(trtcParams.userId)
        renderView.setUserId(trtcParams.userId)
        renderView.setVisibility(View.VISIBLE)
        trtcCloud?.enableCustomVideoCapture(false)
        trtcCloud?.startLocalPreview(true, renderView)
    }

    /**
     * Only asks the SDK to leave. The activity is finished later in the onExitRoom callback, not
     * here.
     */
    private fun exitRoom() {
        DebugLog.e("触发exitRoom")
        trtcCloud?.exitRoom()
    }


    // 设置云端的混流转码参数
    private fun updateCloudMixtureParams() {
        val param =
            TRTCCloudDef.TRTCTranscodingConfig()
        param.appId = -1    //使用 TRTC 服务 则填写-1
        param.bizId = -1    //使用 TRTC 服务 则填写-1
        param.videoWidth = 368
        param.videoHeight = 640
        param.videoGOP = 3
        //混流之后的目标分辨率 368x640
        // 混流之后的目标码率 800kbps
        param.videoWidth = 368
        param.videoHeight = 640
        param.videoGOP = 3
        param.videoFramerate = 15
        param.videoBitrate = 800
        param.audioSampleRate = 48000
        param.audioBitrate = 64
        param.audioChannels = 1

        //第一路画面是自己的，zOrder 为0
        val user = TRTCCloudDef.TRTCMixUser()
        user.userId = trtcParams.userId
        user.zOrder = 0
        user.x = 0
        user.y = 0
        user.width = 368
        user.height = 640
        param.mixUsers =
            ArrayList()
        param.mixUsers.add(user)
        // Tiles follow HashSet iteration order, so a user's tile can move when membership changes.
        // Example: i=0 gives x 273 and y 430; i=1 gives y 270; i=2 gives y 110; i=3 gives x 5 and
        // y 430.
        var i = 0
        //其余成员排成两列，每列最多三个
        for (userId in mRoomMembers) {
            val subUser =
                TRTCCloudDef.TRTCMixUser()
            subUser.userId = userId
            subUser.zOrder = i + 1
            if (i < 3) {
                subUser.x = 273
                subUser.y = 590 - i * 160 - 160
                subUser.width = 90
                subUser.height = 160
            } else if (i < 6) {
                subUser.x = 5
                subUser.y = 590 - (i - 3) * 160 - 160
                subUser.width = 90
                subUser.height = 160
            }
            param.mixUsers.add(subUser)
            i++
        }
        trtcCloud?.setMixTranscodingConfig(param)
    }


    /**
     * Handles only one-to-one messages sent by "administrator". The first element is read as a
     * custom element and its ext bytes are parsed as JSON into ImCustomBean. "doctorCall" shows a
     * dialog; "doctorCount" with sound 0 refetches the order detail.
     */
    override fun onNewMessages(msgs: MutableList<TIMMessage>?): Boolean {
        if (msgs != null && msgs.size > 0) {
            for (msg in msgs) {
                if (msg.conversation.type === TIMConversationType.C2C) {
                    if (msg.sender.equals("administrator")) {
                        // Messages that arrive while the activity is paused are dropped, not
                        // queued.
                        if (nowLifeEvent != Lifecycle.Event.ON_PAUSE) {
                            DebugLog.i("$localClassName 监听服务器消息 msg = $msg")
                            if (msg.elementCount > 0) {
                                val imCustomBean = Gson().fromJson(
                                    String((msg.getElement(0) as TIMCustomElem).ext),
                                    ImCustomBean::class.java
                                )
                                when (imCustomBean.type) {
                                    "doctorCall" -> WarnDialog.newInstance(
                                        "你有一个新的视频问诊，请去问诊列表接诊."
                                    ).show(supportFragmentManager, "WarnDialog")
                                    "doctorCount" -> if (imCustomBean.sound == 0) {
                                        mViewModel.startFetchOrderDetail.value = true
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returning false leaves the messages for any other registered TIM listeners.
        return false
    }


    /**
     * Each callback resolves the activity from the weak reference and does nothing once it has
     * been collected.
     */
    class TRTCCloudListenerImpl(activity: VideoAdvisoryActivity) :
        TRTCCloudListener() {

        private var mContext: WeakReference<VideoAdvisoryActivity> =
            WeakReference<VideoAdvisoryActivity>(activity)


        /**
         * result is not checked, so the layout and mix update run whatever its value.
         */
        override fun onEnterRoom(result: Long) {
            val activity = mContext.get()
            DebugLog.e("onEnterRoom: ")
            activity?.let {
                it.mVideoViewLayout.onRoomEnter()
                it.updateCloudMixtureParams()
            }
        }

        /**
         * Always finishes the activity once it is still reachable. After a forced logout it first
         * opens the login screen, and the NEW_TASK plus CLEAR_TASK flags drop the existing back
         * stack.
         */
        override fun onExitRoom(reason: Int) {
            DebugLog.e("onExitRoom: $reason")
            val activity = mContext.get()
            activity?.let {
                DebugLog.e("onExitRoom: $reason .. ${it.isLogout}")
                if (it.isLogout) {
                    it.showToast("您的账号已在其余地方登录！")
                    val intent = Intent(it, LoginActivity::class.java)
                    intent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                    it.startActivity(intent)
                }
            }
            activity?.finish()
        }


        /**
         * Only the one checked code ends the activity; other errors are only logged.
         */
        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            DebugLog.e("sdk callback onError$errMsg[$errCode]")
            val activity = mContext.get()
            activity?.let {
                // 进房失败
                if (-3301 == errCode) {
                    it.showToast("sdk onError: $errMsg[$errCode]")
                    it.finish()
                }
            }
        }

        /**
         * Remote views in the layout are keyed by the raw id plus the "0" suffix, while TRTC calls
         * use the raw id.
         */
        override fun onUserEnter(userId: String?) {
            DebugLog.e("onUserEnter: " + userId + "\n" + userId + "0")
            val activity = mContext.get()
            activity?.let {
                val videoView: TXCloudVideoView? = it.mVideoViewLayout.onMemberEnter(userId + "0")
                videoView?.visibility = View.VISIBLE
            }
        }

        /**
         * Setting userExit switches later video-available handling to the unsuffixed key. Both the
         * main and sub stream are stopped, both suffixed layout entries are removed, and the mix
         * is rebuilt without the user.
         */
        override fun onUserExit(userId: String?, reason: Int) {
            DebugLog.e("onUserExit: $userId")
            val activity = mContext.get()
            activity?.let {
                it.userExit = true
                it.trtcCloud?.stopRemoteView(userId)
                it.trtcCloud?.stopRemoteSubStreamView(userId)
                it.mVideoViewLayout.onMemberLeave(userId + "0")
                it.mVideoViewLayout.onMemberLeave(userId + "2")
                it.mRoomMembers.remove(userId)
                it.updateCloudMixtureParams()
            }
        }

        /**
         * Chooses the layout key from userExit. Example: for user "p1" before any exit the key is
         * "p10"; after someone has exited it is "p1". otherViewUserId is set to the same key,
         * skipping the local doctor's id.
         */
        override fun onUserVideoAvailable(userId: String?, available: Boolean) {
            val activity = mContext.get()
            activity?.let {


                if (available) {

                    val showView: TXCloudVideoView? = if (it.userExit) {
                        if (it.mViewUserId != userId && null != userId) {
                            it.otherViewUserId = userId
                        }
                        it.mVideoViewLayout.onMemberEnter(userId)
                    } else {
                        if (it.mViewUserId != userId && null != userId) {
                            it.otherViewUserId = userId + "0"
                        }
                        it.mVideoViewLayout.onMemberEnter(userId + "0")
                    }
                    DebugLog.e("onUserVideoAvailable: 远端主路（即摄像头）画面的状态通知$available  ..$userId .. 是否空 $showView")
                    if (showView != null) {
                        it.trtcCloud?.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL)
                        it.trtcCloud?.startRemoteView(userId, showView)
                        // The view's id label and otherViewUserId are set again inside a task
                        // posted to the UI thread.
                        it.runOnUiThread {
                            if (it.mViewUserId != userId && null != userId) {
                                it.otherViewUserId = if (it.userExit) {
                                    userId
                                } else {
                                    userId + "0"
                                }
                            }
                            showView.setUserId(if(it.userExit) userId else userId + "0")
                        }
                    }
                    if (userId != null) {
                        it.mRoomMembers.add(userId)
                    }
                    // The mix layout is rebuilt on each availability change, so tiles appear and
                    // disappear with remote video.
                    it.updateCloudMixtureParams()
                } else {
                    it.trtcCloud?.stopRemoteView(userId)
                    it.mRoomMembers.remove(userId)
                    it.updateCloudMixtureParams()
                }
                // Uses the raw id, unlike the suffixed keys above.
                it.mVideoViewLayout.updateVideoStatus(userId, available)
            }
        }

        /**
         * Makes sure an audio-only participant gets a visible view. Audio becoming unavailable
         * changes nothing here.
         */
        override fun onUserAudioAvailable(userId: String?, available: Boolean) {
            val activity = mContext.get()
            activity?.let {
                if (available) {
                    val videoView: TXCloudVideoView? = it.mVideoViewLayout.onMemberEnter(userId + "0")
                    videoView?.visibility = View.VISIBLE
                }
            }
        }


        /**
         * Forwards each user's volume to the layout; nothing happens when the list is null or the
         * activity is gone.
         */
        override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>?, totalVolume: Int) {
            if (userVolumes != null) {
                val activity = mContext.get()
                for (info in userVolumes) {
                    activity?.mVideoViewLayout?.updateAudioVolume(info.userId, info.volume)
                }
            }
        }


        /**
         * Passes the local and each remote quality value to the layout by user id.
         */
        override fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality?, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>?) {
            val activity = mContext.get()
            activity?.let {
                if (localQuality != null) {
                    it.mVideoViewLayout.updateNetworkQuality(localQuality.userId, localQuality.quality)
                }
                if (remoteQuality != null) {
                    for (qualityInfo in remoteQuality) {
                        DebugLog.i("onNetworkQuality对方质量: ${qualityInfo.quality}")
                        it.mVideoViewLayout.updateNetworkQuality(qualityInfo.userId, qualityInfo.quality)
                    }
                }
            }
        }


    }


    /**
     * Triggered from the layout's toolbar. It rebinds the remote video to the "0"-suffixed view
     * and refreshes that member's toolbar on the UI thread; disabling only stops rendering.
     */
    override fun onEnableRemoteVideo(userId: String?, enable: Boolean) {
        if (enable) {
            val renderView: TXCloudVideoView? =
                mVideoViewLayout.getCloudVideoViewByUseId(userId + "0")
            if (renderView != null) {
                trtcCloud?.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL)
                trtcCloud?.startRemoteView(userId, renderView)
                runOnUiThread {
                    renderView.setUserId(userId + "0")
                    mVideoViewLayout.freshToolbarLayoutOnMemberEnter(userId)
                }
            }
        } else {
            trtcCloud?.stopRemoteView(userId)
        }
    }



    /**
     * Enabling audio means not muted, hence the negation.
     */
    override fun onEnableRemoteAudio(userId: String?, enable: Boolean) {
        trtcCloud?.muteRemoteAudio(userId, !enable)
    }

    /**
     * adjustMode selects FIT, which shows the whole frame, instead of FILL, which crops to fill
     * the view.
     */
    override fun onChangeVideoFillMode(userId: String?, adjustMode: Boolean) {
        trtcCloud?.setRemoteViewFillMode(
            userId, if (adjustMode) TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT else TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL
        )
    }

    // 记录编辑处方界面的诊断名称
    var mDiseaseList: MutableList<Disease>? = null


    /**
     * When diagnoses are cached, they replace WestAdvisoryMakeActivity's static draft list,
     * whichever medicine type is chosen. Nothing opens until the order detail has loaded. The
     * floating video is started only while the patient has not left the room.
     */
    private fun toMarkRx(isOpenChinese: Boolean) {
        mDiseaseList?.let { list ->
            WestAdvisoryMakeActivity.oldOrderId = mViewModel.orderId
            WestAdvisoryMakeActivity.editDiseaseList = mutableListOf()
            for (tempDiseaseBean in list) {
                WestAdvisoryMakeActivity.editDiseaseList.add(
                    Disease(
                        tempDiseaseBean.diseaseName,
                        tempDiseaseBean.icd
                    )
                )
            }
        }
        mViewModel.orderDetailResponse.value?.data?.order?.let { order ->

            if (isOpenChinese) {
                // 开中药
                val intent = Intent(this, ChineseAdvisoryMakeActivity::class.java)
                intent.putExtra("KEY_ORDER_ID", mViewModel.orderId)
                intent.putExtra("KEY_STORE_NO", order.storeNo)
                intent.putExtra("KEY_FROM_ADVISORY", true)
                startActivityForResult(intent, makeRxRequestCode)
            } else {
                // 开西药
                val intent = Intent(this, WestAdvisoryMakeActivity::class.java)
                intent.putExtra("KEY_ORDER_ID", mViewModel.orderId)
                intent.putExtra("KEY_STORE_NO", order.storeNo)
                startActivityForResult(intent, makeRxRequestCode)
            }


            if (!userExit) {
                showFloatVideo = true
                val intent = Intent(this, FloatVideoWindowService::class.java)
                intent.putExtra(
                    "KEY_SHOW_USER_ID",
                    otherViewUserId
                )
                startService(intent)
            }
        }
    }


    /**
     * Any return from a make-prescription screen, whatever its result code, refreshes the
     * prescription list. A successful return from history carries a prescription to recreate:
     * rxType 0 opens the western screen and any other value the Chinese one. Both use
     * makeRxRequestCode so the list refreshes afterwards.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == makeRxRequestCode) {
            mViewModel.fetchPatientRxHistory.value = true
        } else if (requestCode == recreateRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            val patientRxHistoryBean =
                data.getParcelableExtra<PatientRxHistoryBean>("KEY_RESULT_PRESCRIPTION_BEAN")

            if (patientRxHistoryBean.rxType == 0) {
                // 开西药
                mViewModel.orderDetailResponse.value?.data?.order?.let { order ->

                    val intent = Intent(this, WestAdvisoryMakeActivity::class.java)
                    intent.putExtra("KEY_ORDER_ID", mViewModel.orderId)
                    intent.putExtra("KEY_STORE_NO", order.storeNo)
                    intent.putExtra(
                        "KEY_RECREATE_PRESCRIPTION_ID",
                        patientRxHistoryBean.id
                    )
                    startActivityForResult(intent, makeRxRequestCode)
                }
            } else {
                // 开中药
                mViewModel.orderDetailResponse.value?.data?.order?.let { order ->

                    val intent = Intent(this, ChineseAdvisoryMakeActivity::class.java)
                    intent.putExtra("KEY_ORDER_ID", mViewModel.orderId)
                    intent.putExtra("KEY_STORE_NO", order.storeNo)
                    intent.putExtra("KEY_FROM_ADVISORY", true)
                    intent.putExtra(
                        "KEY_RECREATE_PRESCRIPTION_ID",
                        patientRxHistoryBean.id
                    )
                    startActivityForResult(intent, makeRxRequestCode)
                }
            }
        }
    }


    /**
     * The base back handling is never called. Example: at 1200 seconds with the order open the
     * call is minimized behind a floating window service; at 3600 seconds, or after completion,
     * the draft statics are reset and the room is left, which finishes the activity through
     * onExitRoom.
     */
    override fun onBackPressed() {
        // 计时未满一小时且订单未结束时，最小化至后台
        if (timingSeconds < 3600 && !isOrderComplete) {
            // 出现悬浮窗
            val intent = Intent(this, WindowShowService::class.java)
            intent.putExtra("KEY_WINDOW_TYPE", WindowShowService.TYPE_CALLING)
            intent.putExtra("KEY_TIMING_SECONDS", mBeginTimeStr)
            intent.putExtra("KEY_ORDERID", mViewModel.orderId)
            intent.putExtra("KEY_ROOMID", roomId.toInt())
            startService(intent)
            moveTaskToBack(true)
        } else {
            WestAdvisoryMakeActivity.editPatientComplain = null
            WestAdvisoryMakeActivity.editDiseaseList = mutableListOf()
            WestAdvisoryMakeActivity.editwestMedicineList = mutableListOf()
            exitRoom()
        }
    }


    /**
     * Reached when the running instance is brought back, for example from the minimized floating
     * window, whose service is stopped first. A different room id opens a dialog that cannot be
     * dismissed and whose confirm leaves the current room.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        DebugLog.i("onNewIntent: 触发")
        stopService(
            Intent(
                this,
                WindowShowService::class.java
            )
        )
        intent?.let { tempIntent ->
            val roomId = tempIntent.getStringExtra(KEY_ROOM_ID)
            if (roomId != null && this.roomId != roomId) {
                WarnDialog.newInstance("未知错误，请重新进入！").apply {
                    setCancelableSet(false)
                    setOnWarnDialogClickListener(object : WarnDialog.OnWarnDialogClickListener {
                        override fun onPositive() {
                            exitRoom()
                        }
                    })
                }.show(supportFragmentManager, "WarnDialog")
            }
        }
    }


    /**
     * Back shares onBackPressed's logic. Complete exits at once if the order is already complete;
     * otherwise it asks for confirmation and posts completion, and the observer for that response
     * exits on success.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.back -> {
                onBackPressed()
            }
            R.id.complete -> {
                if (isOrderComplete) {
                    this.exitRoom()
                } else {
                    YesOrNoDialog.onNewInstance("确定要结束本次问诊？").apply {
                        setYesOrNoDialogClickListener(object :
                            YesOrNoDialog.YesOrNoDialogClickListener {
                            override fun onYesOrNoDialogPositive() {
                                showPostLoading()
                                mViewModel.postCompleteOrder.value = true
                            }

                            override fun onYesOrNoDialogNegative() {

                            }
                        })
                    }.show(supportFragmentManager, "YesOrNoDialog")
                }
            }
            // 开方
            R.id.bottom_button -> {
                // The choice between Chinese and western prescriptions is offered only when the
                // stored preference says Chinese medicine is included; otherwise the western
                // screen opens directly.
                if (NonCachedSharedPreferencesManager.isContainChineseMedicine()) {
                    val selectRxtypeDialog = SelectRxtypeDialog.onNewInstance().apply {
                        setOnDialogClickListener(object :
                            SelectRxtypeDialog.OnSelectRxtypeDialogClickListener {
                            override fun onTraditional() {
                                toMarkRx(true)
                            }

                            override fun onModern() {
                                toMarkRx(false)
                            }
                        })
                    }
                    selectRxtypeDialog.show(supportFragmentManager, "SelectRxtypeDialog")
                } else {
                    toMarkRx(false)
                }
            }
            //历史处方
            R.id.to_prescription -> {
                // Opened for a result under recreateRequestCode so a prescription chosen there can
                // be recreated in onActivityResult. Unlike toMarkRx, this starts the floating
                // video without checking userExit.
                val intent = Intent(this, RxHistoryActivity::class.java)
                intent.putExtra("KEY_FROM_VIDEO", true)
                intent.putExtra(
                    "KEY_PATIENT_ID",
                    mViewModel.orderDetailResponse.value?.data?.order?.patientId
                )
                intent.putExtra(
                    "KEY_CONSULTATION_ID",
                    mViewModel.orderDetailResponse.value?.data?.order?.consultationId
                )
                intent.putExtra("KEY_SHOW_RECREATE", 3)
                startActivityForResult(intent, recreateRequestCode)

                showFloatVideo = true
                val intentService = Intent(this, FloatVideoWindowService::class.java)
                intentService.putExtra(
                    "KEY_SHOW_USER_ID",
                    otherViewUserId
                )
                startService(intentService)
            }
        }
    }


}

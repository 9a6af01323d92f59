/*
 * Runs the app's home screen: three tab fragments in a ViewPager, the IM SDK login and its message
 * listener, the online/offline switch, and a chain of permission prompts. The IM config is set on
 * TIMManager in initView before the sign fetch starts; the sign response observed in subscribeUi
 * then logs in and adds this activity as a message listener. Custom messages from the server
 * refresh counts, record orders and start or stop WindowShowService, which reads the order and
 * room ids kept in BaseApplication. The overlay check leads to the background-run check, and only
 * the end of that chain sets startCheckUpdate, which feeds the update dialog.
 */
package com.vellalor.doctorplus.ui.home

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.base.BaseApplication
import com.vellalor.doctorplus.base.NoTitleTabAdapter
import com.vellalor.doctorplus.network.universal.ImCustomBean
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.bean.VersionBean
import com.vellalor.doctorplus.ui.home.dialog.ShowUpdateDialog
import com.vellalor.doctorplus.ui.home.history.MyPatientFragment
import com.vellalor.doctorplus.ui.home.homepage.HomepageFragment
import com.vellalor.doctorplus.ui.home.mine.MineFragment
import com.vellalor.doctorplus.ui.login.LoginActivity
import com.vellalor.doctorplus.util.DebugLog
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import com.vellalor.doctorplus.util.UpdateManager
import com.vellalor.doctorplus.util.ViewHelpers
import com.vellalor.doctorplus.ui.chatinquiry.detail.ChatinquiryDetailRepository
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.OrderRequestBean
import com.vellalor.doctorplus.ui.videoinquiry.advisory.VideoAdvisoryActivity
import com.vellalor.doctorplus.ui.videoinquiry.detail.VideoinquiryDetailRepository
import com.vellalor.doctorplus.ui.videoinquiry.detail.bean.OrderDetailBean
import com.vellalor.doctorplus.widget.VideoAcceptDialog
import com.vellalor.doctorplus.widget.WarnDialog
import com.vellalor.doctorplus.widget.YesOrNoDialog
import com.vellalor.doctorplus.widget.tencentim.modules.chat.C2CChatManagerKit
import com.vellalor.doctorplus.window.ShowVideoDialogBroadcastReceiver
import com.vellalor.doctorplus.window.WindowShowService
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConnListener
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMRefreshListener
import com.tencent.imsdk.TIMUserConfig
import com.tencent.imsdk.TIMUserStatusListener

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Implements TIMMessageListener so that the login success callback can register this activity;
 * onDestroy removes it again.
 */
class HomeActivity : BaseActivity<HomeViewModel>(),
    TIMMessageListener {

    /**
     * Key in the default shared preferences read only below API 23; it defaults to true and
     * becomes false once the background-run dialog's positive button is pressed.
     */
    private val sharedPreferencesFirstUseKey = "sharedPreferencesFirstKey"

    /**
     * Index i names tab i. The list sets both the tab label and the action bar title, and its size
     * drives the custom-view loop in initView.
     */
    private val tablayoutTitles = listOf("首页", "我的患者", "我的")

    /**
     * Matches tablayoutTitles by index, so both lists must keep the same length and order as the
     * fragments given to the adapter.
     */
    private val tabIcons = listOf(
        R.drawable.main_selector_tab0_icon,
        R.drawable.main_selector_tab1_icon,
        R.drawable.main_selector_tab3_icon
    )

    /**
     * Both receivers are kept in fields so onDestroy can unregister them; they stay null if
     * initView never ran.
     */
    private var refreshInquiryCountBroadcastReceiver: RefreshInquiryCountBroadcastReceiver? = null
    private var showVideoDialogBroadcastReceiver: ShowVideoDialogBroadcastReceiver? = null
    /**
     * Holds the latest accept dialog so the cancel broadcast can dismiss it; each call to
     * showVideoAcceptDialog replaces it.
     */
    private var videoAcceptDialog: VideoAcceptDialog? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_home
    }

    /**
     * Observes four LiveData sources. Each one shows a toast on ERROR, and a null resource matches
     * no branch.
     */
    override fun subscribeUi(viewModel: HomeViewModel) {

        viewModel.updateinfoResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    val data = it.data
                    if (data != null) {
                        // Flags 0 read only the basic package info, which is all that is needed
                        // for versionName.
                        val packInfo = packageManager.getPackageInfo(packageName, 0)
                        val versionName = packInfo.versionName  //当前版本
                        val netVersion = data.version.version //最新版本
                        val showFlag = data.version.showFlag == 1  //是否显示

                        // Versions are compared numerically part by part, so 1.10.0 is newer than
                        // 1.9.0; a missing part counts as 0. The dialog appears only when the local
                        // version is lower and showFlag is 1.
                        val localParts = versionName.split(".").map { part -> part.toIntOrNull() ?: 0 }
                        val netParts = netVersion.split(".").map { part -> part.toIntOrNull() ?: 0 }
                        // Example: local "2.0" gives [2, 0] and server "2.0.1" gives [2, 0, 1];
                        // indexes 0 and 1 compare equal, index 2 compares 0 with 1 and gives -1,
                        // so versionOrder is -1.
                        val versionOrder = (0 until maxOf(localParts.size, netParts.size))
                            .map { i -> localParts.getOrElse(i) { 0 }.compareTo(netParts.getOrElse(i) { 0 }) }
                            .firstOrNull { order -> order != 0 } ?: 0
                        if (versionOrder < 0 && showFlag) {
                            val showUpdateDialog: ShowUpdateDialog = ShowUpdateDialog.onNewInstance(data.version)
                            showUpdateDialog.onShowUpdateClickLinstener = (object :
                                ShowUpdateDialog.OnShowUpdateClickLinstener {
                                override fun onPositiveClick(updateBean: VersionBean) {
                                    // Below API 23 storage permission is granted at install, so
                                    // the download starts at once.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (ContextCompat.checkSelfPermission(
                                                this@HomeActivity,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            ) == PackageManager.PERMISSION_GRANTED
                                        ) {
                                            UpdateManager().startDownload(updateBean)
                                        } else {
                                            // The result goes to onRequestPermissionsResult. On a
                                            // grant it sets startCheckUpdate again instead of
                                            // downloading, so the user sees this dialog again and
                                            // presses its button a second time.
                                            requestPermissions(
                                                arrayOf(
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                ),
                                                permissionRequestCode
                                            )
                                        }
                                    } else {
                                        UpdateManager().startDownload(updateBean)
                                    }
                                }
                            })
                            showUpdateDialog.show(supportFragmentManager, "ShowUpdateDialog")
                        }
                    }
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })

        viewModel.tencentImSignResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    DebugLog.i("获得腾讯云im登录数据: ${it.data?.userId}")
                    // The login callback may arrive after this activity is gone. The listener
                    // added on success references this activity; onDestroy removes it.
                    it?.data?.let { imSign ->
                        //登录腾讯im
                        TIMManager.getInstance().login(imSign.userId, imSign.userSign, object : TIMCallBack {

                            override fun onError(code: Int, desc: String?) {
                                //错误码code和错误描述desc，可用于定位请求失败原因
                                DebugLog.i("登录腾讯云Im失败 code:${code} .. errmsg:${desc}")
                            }

                            override fun onSuccess() {
                                DebugLog.i("登录腾讯云Im成功")
                                // Shared flag on BaseApplication that other screens can read; this
                                // class only ever sets it to true.
                                BaseApplication.imConnected = true
                                // Messages reach onNewMessages only after this call, so pushes
                                // sent before login succeeds are not handled here.
                                TIMManager.getInstance().addMessageListener(this@HomeActivity)
                                //登录后需要调用init函数初始化好友关系链数据
                                TIMFriendshipManager.getInstance().init()
                            }
                        })
                    }
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })

        viewModel.postSetOnline.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    // The icon follows mOnline, which the click handler sets when it posts the
                    // change. An ERROR result leaves the icon unchanged and sets mOnline back to
                    // the state before the request, which the server kept.
                    findViewById<ImageView>(R.id.switch_line).setImageResource(if (mViewModel.mOnline) R.mipmap.icon_online else R.mipmap.icon_offline)
                }
                Status.ERROR -> {
                    mViewModel.online.value?.let { requested -> mViewModel.mOnline = !requested }
                    showToast(it.message)
                }
            }
        })

        // The doctor record's acceptFlag overrides the online default set in initView; acceptFlag
        // 1 means online and any other value means offline. The refresh-online broadcast triggers
        // this fetch again.
        viewModel.doctorInfoResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    it.data?.doctor?.let {
                        mViewModel.mOnline = it.acceptFlag == 1
                        findViewById<ImageView>(R.id.switch_line).setImageResource(if (mViewModel.mOnline) R.mipmap.icon_online else R.mipmap.icon_offline)
                    }
                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })
    }

    /**
     * Handles only one-to-one messages whose sender is "administrator". It parses element 0 as a
     * custom element whose ext bytes hold JSON for ImCustomBean, then branches on its type. It
     * returns false for every batch, including a null or empty one.
     */
    override fun onNewMessages(msgs: MutableList<TIMMessage>?): Boolean {
        if (msgs == null || msgs.size <= 0) return false
        for (msg in msgs){
            val conversation: TIMConversation = msg.conversation
            if (conversation.type == TIMConversationType.C2C) {
                if (msg.sender == "administrator"){
                    DebugLog.i("$localClassName" + "监听服务器消息 msg = $msg" )
                    if (msg.elementCount > 0) {
                        val gson = Gson()
                        // Only the first element is read. The cast assumes the server always sends
                        // a custom element first.
                        val custom: TIMCustomElem = msg.getElement(0) as TIMCustomElem
                        val imCustomBean: ImCustomBean =
                            gson.fromJson(String(custom.ext), ImCustomBean::class.java)
                        when (imCustomBean.type) {
                            "doctorCount" -> {
                                // This refreshes the homepage count. Example for the check below:
                                // orderType 2, orderStatus 5, imgPatientWaitNum 3 and sound 0 give
                                // !(true && false) = true, so the id is added. The same message
                                // with sound 1 gives false and is skipped.
                                homepageFragment?.notifyChangeInquiryCount()
                                //记录用户取消的视频订单
                                if (!(imCustomBean.imgPatientWaitNum > 0
                                            && imCustomBean.sound == 1
                                            ) && (imCustomBean.orderType == 2
                                            && (imCustomBean.orderStatus == 4
                                            || imCustomBean.orderStatus == 5)
                                            )) {
                                    BaseApplication.userCancelVideoOrderId.add(imCustomBean.orderId)

                                }
                                // A count of zero stops the floating window service; a nonzero
                                // count leaves it running.
                                if (imCustomBean.videoPatientNum == 0L) {
                                    stopService(
                                        Intent(
                                            this@HomeActivity,
                                            WindowShowService::class.java
                                        )
                                    )
                                }
                            }
                            "doctorCall" -> {
                                DebugLog.i("是否在视频中: ${BaseApplication.isInVideoActivity()}")
                                try {
                                    // These ids are stored before the service starts because
                                    // WindowShowService and onShowVideoDialog read them from
                                    // BaseApplication. If the conversion or the start throws, the
                                    // catch logs the error and no window appears.
                                    BaseApplication.windowOrderId = imCustomBean.orderId.toLong()
                                    BaseApplication.windowRoomId = imCustomBean.roomId
                                    startService(
                                        Intent(
                                            this@HomeActivity,
                                            WindowShowService::class.java
                                        )
                                    )
                                } catch (e: Exception) {
                                    DebugLog.i("onNewMessages: $localClassName 错误:$e")
                                }
                            }
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Kept so that push messages and broadcasts can refresh its count; it is null until initView
     * assigns it.
     */
    private var homepageFragment: HomepageFragment? = null

    override fun initView() {

        homepageFragment = HomepageFragment.onNewInstance()
        // The fragment order here must match tablayoutTitles and tabIcons, because tab positions
        // index all three.
        findViewById<ViewPager>(R.id.viewpager).adapter = NoTitleTabAdapter(
            supportFragmentManager, listOf(
                homepageFragment!!,
                MyPatientFragment.onNewInstance(),
                MineFragment.onNewInstance()
            )
        )
        findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager))
        //初始化底部自定义tab布局
        for (i in tablayoutTitles.indices) {
            // setupWithViewPager builds the tabs from the adapter, so the custom views must be set
            // after it. getTabAt returns null if a tab is missing, and then that index is skipped.
            findViewById<TabLayout>(R.id.tablayout).getTabAt(i)?.customView = createTabItemView(i)
        }
        //添加监听器
        findViewById<TabLayout>(R.id.tablayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Tab 0 shows the online switch and the left title and hides the centred title. The
            // other tabs do the reverse, and they use INVISIBLE so the hidden views keep their
            // space in the bar.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    findViewById<ViewPager>(R.id.viewpager).setCurrentItem(tab.position, false)

                    findViewById<TextView>(R.id.actionbar_title).text = tablayoutTitles[tab.position]

                    findViewById<TextView>(R.id.actionbar_title).visibility =
                        if (tab.position == 0)
                            View.GONE
                        else
                            View.VISIBLE

                    findViewById<LinearLayout>(R.id.layout_switch_line).visibility =
                        if (tab.position == 0)
                            View.VISIBLE
                        else
                            View.INVISIBLE

                    findViewById<TextView>(R.id.actionbar_left_title).visibility =
                        if (tab.position == 0)
                            View.VISIBLE
                        else
                            View.INVISIBLE
                }
            }
        })

        // These three views pass their clicks to onClick at the end of this class.
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<ImageView>(R.id.online_question).setOnClickListener(this)
        findViewById<ImageView>(R.id.switch_line).setOnClickListener(this)

        //初始化SDK基本配置
        val userConfig = TIMUserConfig()
            .setUserStatusListener(object : TIMUserStatusListener {
                // While a video screen is open, a broadcast lets that screen handle the kick.
                // Otherwise the token is cleared and a new task is started at login, which clears
                // the task this activity belongs to.
                override fun onForceOffline() {
                    //被其他终端踢下线
                    if (BaseApplication.isInVideoActivity()) {
                        val intent = Intent()
                        intent.action = "android.intent.action.dsldoctor.ACTION_IM_FORCE_OFFLINE"
                        sendBroadcast(intent)
                    } else {
                        showToast("您的账号已在其余地方登录！")
                        // An empty token makes the check in initView skip the IM login and the
                        // online post on the next start.
                        NonCachedSharedPreferencesManager.token = ""
                        val i = Intent(this@HomeActivity, LoginActivity::class.java)
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(i)
                        finish()
                    }
                }

                // This re-fetches the sign, and the tencentImSignResponse observer then logs in
                // again with the new one.
                override fun onUserSigExpired() {
                    //票据过期，需要重新登录
                    mViewModel.startFetchTencentImSign.value = true
                }
            })
            //设置连接状态事件监听器，可在此监听网络连接状态
            .setConnectionListener(object : TIMConnListener {
                override fun onConnected() {
                    DebugLog.i("onConnected: ")

                }

                override fun onDisconnected(code: Int, desc: String?) {
                    DebugLog.i("onDisconnected: ")

                }

                override fun onWifiNeedAuth(name: String?) {
                    DebugLog.i("onWifiNeedAuth: ")

                }
            })
            //设置群组事件监听器
            .setGroupEventListener { elem -> DebugLog.i("onGroupTipsEvent: type:" + elem?.tipsType) }
            .setRefreshListener(object : TIMRefreshListener {
                override fun onRefreshConversation(conversations: MutableList<TIMConversation>?) {
                    DebugLog.d("onRefreshConversation,conversation size:${conversations?.size} ")
                }

                override fun onRefresh() {
                    DebugLog.d("onRefresh: ")
                }
            })
            //设置消息已读回执监听
            .setMessageReceiptListener { receipts -> C2CChatManagerKit.getInstance().onReadReport(receipts) }

        //开启消息已读回执
        userConfig.enableReadReceipt(true)
        // Receipts are switched on through both the method and the property before the config is
        // handed to TIMManager.
        userConfig.isReadReceiptEnabled = true
        val timManager = TIMManager.getInstance()
        timManager.userConfig = userConfig

        // Chain: overlay permission, then chenckWhiteIgnored, then startCheckUpdate. If the
        // overlay permission is missing, the chain goes on from onActivityResult instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //判断app是否持有悬浮窗权限
            if (!Settings.canDrawOverlays(this)) {
                showApplyPermissionDialog()
            } else {
                chenckWhiteIgnored()
            }
        } else {
            chenckWhiteIgnored()
        }
        //注册刷新列表广播
        refreshInquiryCountBroadcastReceiver = RefreshInquiryCountBroadcastReceiver(object : RefreshInquiryCountBroadcastReceiver.RefreshInquiryCountReceiver {
            override fun onRefreshInquiryCount() {
                homepageFragment?.notifyChangeInquiryCount()
            }

            override fun onRefreshOnline() {
                // This re-fetches the doctor info so the switch icon follows the server's
                // acceptFlag.
                mViewModel.startFetchDoctorInfo.value = true
            }

            // The cancel-window action is in both filters, so this receiver and
            // showVideoDialogBroadcastReceiver each get that broadcast.
            override fun onCancelWindow() {
                stopService(Intent(this@HomeActivity, WindowShowService::class.java))
                homepageFragment?.notifyChangeInquiryCount()
            }
        })
        // The three actions share one receiver. From API 33, RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        val intentFilter = IntentFilter("android.intent.action.dsldoctor.ACTION_REFRESH_INQUIRY_COUNT")
        intentFilter.addAction("android.intent.action.dsldoctor.ACTION_REFRESH_ONLINE")
        intentFilter.addAction("android.intent.action.dsldoctor.ACTION_CANCEL_WINDOW")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(
            refreshInquiryCountBroadcastReceiver,
            intentFilter,
            Context.RECEIVER_NOT_EXPORTED
        ) else registerReceiver(refreshInquiryCountBroadcastReceiver, intentFilter)
        //视频悬浮窗口点击后弹出接诊弹窗
        showVideoDialogBroadcastReceiver = ShowVideoDialogBroadcastReceiver(object : ShowVideoDialogBroadcastReceiver.ShowVideoDialogReceiver {
            override fun onShowVideoDialog() {
                // Fetches the order whose id the doctorCall message stored. Each call adds a new
                // observer bound to this activity's lifecycle. An error or a missing order shows
                // nothing.
                VideoinquiryDetailRepository().fetchOrderDetails(BaseApplication.windowOrderId).observe(this@HomeActivity, { response ->
                    if (response?.status == Status.SUCCESS) response.data?.order?.let { showVideoAcceptDialog(it) }
                })
            }

            override fun onCheckDialogOrder() {}

            override fun onCancelDialog() {
                videoAcceptDialog?.dismissAllowingStateLoss()
            }
        })
        val videoDialogFilter = IntentFilter("android.intent.action.dsldoctor.ACTION_SHOW_VIDEO_DIALOG")
        videoDialogFilter.addAction("android.intent.action.dsldoctor.ACTION_CANCEL_WINDOW")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(
            showVideoDialogBroadcastReceiver, videoDialogFilter, Context.RECEIVER_NOT_EXPORTED
        ) else registerReceiver(showVideoDialogBroadcastReceiver, videoDialogFilter)

        // A non-empty token means a logged-in session. The screen assumes online first and posts
        // that state, and the postSetOnline observer then handles the result.
        if (NonCachedSharedPreferencesManager.token.isNotEmpty()){
            mViewModel.startFetchTencentImSign.value = true
            mViewModel.mOnline = true  //先默认为在线(后面会根据接口返回改变)
            mViewModel.online.value = true //先调用一次上线
        }
    }

    /**
     * Builds the icon-and-text view for one tab; position must be a valid index into both lists, 0
     * to 2.
     */
    private fun createTabItemView(position: Int): View {
        val view = LayoutInflater.from(this).inflate(
            R.layout.item_base_sliding_tab, null
        )
        val tabTitleIv = view.findViewById<ImageView>(R.id.item_base_sliding_tab_img)
        val tabTitleTv = view.findViewById<TextView>(R.id.item_base_sliding_tab_txt)
        tabTitleTv.text = tablayoutTitles[position]
        tabTitleIv.setImageResource(tabIcons[position])
        return view
    }

    /**
     * Undoes the registrations from initView and the listener added on login success. Removing the
     * listener is needed because the IM SDK singleton outlives this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (refreshInquiryCountBroadcastReceiver != null)
            unregisterReceiver(refreshInquiryCountBroadcastReceiver)
        if (showVideoDialogBroadcastReceiver != null)
            unregisterReceiver(showVideoDialogBroadcastReceiver)
        TIMManager.getInstance().removeMessageListener(this)
    }

    /**
     * 接诊弹窗: accepting the order opens the video consultation; "later" brings the waiting window back.
     */
    private fun showVideoAcceptDialog(bean: OrderDetailBean) {
        videoAcceptDialog = VideoAcceptDialog.onNewInstance(bean).apply {
            onClickListener = object : VideoAcceptDialog.VideoAcceptDialogOnClickListener {
                override fun onPositive(bean: OrderDetailBean) {
                    // Accepting goes to the server first. Only on success is the floating window
                    // stopped and the video screen opened with the order and room ids.
                    ChatinquiryDetailRepository().postAcceptOrder(OrderRequestBean(bean.id.toString())).observe(this@HomeActivity, { response ->
                        when (response?.status) {
                            Status.SUCCESS -> {
                                stopService(Intent(this@HomeActivity, WindowShowService::class.java))
                                val intent = Intent(this@HomeActivity, VideoAdvisoryActivity::class.java)
                                intent.putExtra("KEY_ORDER_ID", bean.id)
                                intent.putExtra("KEY_ROOM_ID", bean.roomId)
                                this@HomeActivity.startActivity(intent)
                            }
                            Status.ERROR -> this@HomeActivity.showToast(response.message)
                        }
                    })
                }

                override fun onNegative(bean: OrderDetailBean) {
                    // Choosing later starts the window service again, which reuses the ids still
                    // stored in BaseApplication.
                    this@HomeActivity.startService(Intent(this@HomeActivity, WindowShowService::class.java))
                }

                override fun onShowMessage(message: String) {
                    this@HomeActivity.showToast(message)
                }
            }
        }
        videoAcceptDialog?.show(supportFragmentManager, "VideoAcceptDialog")
    }

    /**
     * Request code for the overlay settings screen; it differs from permissionRequestCode so each
     * result is routed to its own handler.
     */
    private val overlayPermissionRequestCode: Int = 4178

    /**
     * The result code is not read, because the overlay state is checked directly with
     * canDrawOverlays.
     */
    override fun onActivityResult(requestCode: Int,resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == overlayPermissionRequestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The overlay state is rechecked after one second on the main thread. If
                // permission is still missing, the dialog is shown again. A granted permission
                // continues the chain with chenckWhiteIgnored.
                compositeDisposable?.add(
                    Observable.timer(
                        1,
                        TimeUnit.SECONDS
                    ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Consumer<Long?> {
                            @Throws(Exception::class)
                            override fun accept(aLong: Long?) {
                                if (!Settings.canDrawOverlays(this@HomeActivity)) {
                                    showApplyPermissionDialog()
                                } else {
                                    chenckWhiteIgnored()
                                }
                            }
                        })
                )
            }
        }
    }

    /**
     * On every ACTION_DOWN the focused view is passed to ViewHelpers.hideKeyboard, and the event
     * is still dispatched normally afterwards.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) return super.dispatchTouchEvent(ev)
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            ViewHelpers.hideKeyboard(ev, v, this)// 调用方法判断是否需要隐藏键盘
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The dialog cannot be cancelled, and its negative button opens it again. The only way forward
     * is the settings screen, whose result comes back with overlayPermissionRequestCode.
     */
    private fun showApplyPermissionDialog() {
        val yesOrNoDialog: YesOrNoDialog = YesOrNoDialog.onNewInstance("为了不错过患者视频\n请授予悬浮窗权限,允许在应用上层显示!")
        yesOrNoDialog.setYesOrNoDialogClickListener(object :
            YesOrNoDialog.YesOrNoDialogClickListener {
            override fun onYesOrNoDialogPositive() {
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                intent.data = Uri.parse("package:$packageName")
                startActivityForResult(intent, overlayPermissionRequestCode)
            }

            override fun onYesOrNoDialogNegative() {
                showApplyPermissionDialog()
            }
        })
        yesOrNoDialog.setCancelableSet(false)
        yesOrNoDialog.show(supportFragmentManager, "YesOrNoDialog")
    }

    /**
     * Used by the update dialog's storage request and matched in onRequestPermissionsResult; other
     * codes go to the superclass.
     */
    internal val permissionRequestCode: Int = 4177

    /**
     * A grant restarts the update check rather than downloading, so the update dialog comes back
     * for confirmation.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            val hasPermission = checkHasPermission(grantResults)
            if (!hasPermission) {
                showToast("请允许使用文件夹读写权限.")
            }else{
                mViewModel.startCheckUpdate.value = true
            }
        } else {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
    /**
     * Returns false for an empty array, which is what an interrupted request delivers. Otherwise
     * every entry must be granted: [GRANTED, DENIED] gives false.
     */
    private fun checkHasPermission(grantResults: IntArray): Boolean {
        var hasPermission = false
        if (grantResults.isNotEmpty()) {
            hasPermission = true
            for (granted in grantResults) {
                if (granted != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false
                }
            }
        }
        return hasPermission
    }

    /**
     * From API 23 it asks the PowerManager whether battery optimization is ignored. Below API 23
     * it uses the first-use flag instead. The update check starts only when no dialog is needed;
     * the dialog paths end at a settings screen and do not set startCheckUpdate.
     */
    private fun chenckWhiteIgnored() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                val warnDialog: WarnDialog = WarnDialog.newInstance("请将本应用设置为允许应用后台运行,以便能及时收到用户问诊提示音！")
                warnDialog.setCancelableSet(false)
                warnDialog.setOnWarnDialogClickListener(object :
                    WarnDialog.OnWarnDialogClickListener {
                    override fun onPositive() {
                        // The request action needs the package URI as its data to target this app.
                        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                        intent.data = Uri.parse("package:" + packageName)
                        startActivity(intent)
                    }
                })
                warnDialog.show(supportFragmentManager, "WarnDialog")
            } else {
                mViewModel.startCheckUpdate.value = true
            }
        } else {
            val sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this)
            val firstUse =
                sharedPreferences.getBoolean(sharedPreferencesFirstUseKey, true)
            if (firstUse) {
                val warnDialog: WarnDialog = WarnDialog.newInstance("请将本应用设置为允许应用后台运行,以便能及时收到用户问诊提示音！")
                warnDialog.setCancelableSet(false)
                warnDialog.setOnWarnDialogClickListener(object :
                    WarnDialog.OnWarnDialogClickListener {
                    override fun onPositive() {
                        // The flag is saved before the settings launch, so the dialog does not
                        // return even if no settings screen can be opened.
                        sharedPreferences.edit()
                            .putBoolean(sharedPreferencesFirstUseKey, false)
                            .apply()
                        toSettingIntent()
                    }
                })
                warnDialog.show(supportFragmentManager, "WarnDialog")


            } else {
                mViewModel.startCheckUpdate.value = true
            }
        }
    }

    /**
     * Picks a settings activity based on the lowercased Build.MANUFACTURER; any unmatched value
     * falls back to the standard application settings action with this package. An exception
     * thrown by startActivity, such as a missing component, is caught and logged.
     */
    private fun toSettingIntent() {
        var intent: Intent? = null
        when (Build.MANUFACTURER.toLowerCase()) {
            "huawei" -> {
                intent = Intent(packageName)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val comp = ComponentName(
                    "com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity"
                )
                intent.component = comp
            }
            "xiaomi" -> {
                intent = Intent("miui.intent.action.APP_PERM_EDITOR")
                intent.component = ComponentName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
                )
                intent.putExtra("extra_pkgname", packageName)
            }
            "oppo" -> {
                intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("packageName", packageName)
                intent.component = ComponentName(
                    "com.oppo.safe",
                    "com.oppo.safe.permission.PermissionSettingsActivity"
                )
            }
            "sony" -> {
                intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("packageName", packageName)
                intent.component = ComponentName(
                    "com.sonymobile.cta",
                    "com.sonymobile.cta.SomcCTAMainActivity"
                )
            }
            "vivo" -> {
                intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("packageName", packageName)
                intent.component = ComponentName(
                    "com.iqoo.secure",
                    "com.iqoo.secure.MainActivity"
                )
            }
            "meizu" -> {
                intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.putExtra("packageName", packageName)
            }
            else -> {
                intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.action = Settings.ACTION_APPLICATION_SETTINGS
                intent.data = Uri.fromParts("package", packageName, null)
            }
        }
        try {
            startActivity(intent)
        } catch (e: Exception) {
            DebugLog.e("toSettingIntent: 跳转失败")
        }
    }

    /**
     * Changes the local state and the icon only; nothing is posted to the server.
     */
    fun changeSwitchLineImage(online: Boolean){
        mViewModel.mOnline = online
        findViewById<ImageView>(R.id.switch_line).setImageResource(if (mViewModel.mOnline) R.mipmap.icon_online else R.mipmap.icon_offline)
    }

    /**
     * Sends a home intent instead of calling super, so this activity stays alive in the back
     * stack.
     */
    override fun onBackPressed() {

        //模拟按下home键
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)

    }

    override fun onClick(v: View?) {
        when (v?.id){
            R.id.back ->{
                onBackPressed()
            }
            R.id.online_question ->{
                val tipOnlineString = getString(R.string.tip_online)
                WarnDialog.newInstance(tipOnlineString , "知道了")
                    .show(supportFragmentManager, "WarnDialog")
            }
            R.id.switch_line ->{
                // Going online, or going offline with the tip turned off, posts at once. Otherwise
                // the tip dialog decides: example, mOnline true with the tip on gives onlineNext
                // false, and only the positive button posts it.
                val onlineNext = !mViewModel.mOnline
                    if (onlineNext || !NonCachedSharedPreferencesManager.isShowOnlineTip){
                        // mOnline is updated together with the post so the SUCCESS branch of
                        // postSetOnline draws the requested state.
                        mViewModel.online.value = onlineNext
                        mViewModel.mOnline = onlineNext
                    } else{
                        val tipOnlineString = getString(R.string.tip_online)
                        val yesOrNoDialog: YesOrNoDialog = YesOrNoDialog.onNewInstance(tipOnlineString,"知道了","不再提醒")
                        yesOrNoDialog.setYesOrNoDialogClickListener(object : YesOrNoDialog.YesOrNoDialogClickListener{
                            override fun onYesOrNoDialogNegative() {
                                // "Don't remind" only turns the tip off; the switch keeps its
                                // state until the next click.
                                NonCachedSharedPreferencesManager.isShowOnlineTip = false
                            }

                            override fun onYesOrNoDialogPositive() {
                                mViewModel.online.value = onlineNext
                                mViewModel.mOnline = onlineNext
                            }
                        })
                        yesOrNoDialog.show(supportFragmentManager,"YesOrNoDialog")
                    }

            }
        }
    }
}

/*
 * Hosts a four-page ViewPager with a TabLayout: waiting, in progress, my bookings and other
 * status. Each tab has a custom icon-and-title view. Two sources trigger list refreshes. One is a
 * Tencent IM listener that reacts to custom C2C messages from "administrator". The other is a
 * broadcast receiver registered for two inquiry actions. Both are set up in initView and released
 * in onDestroy. On API 23 and above, initView also asks at runtime for storage, camera and audio
 * permissions if any is missing. The result is handled in onRequestPermissionsResult.
 */
package com.vellalor.doctorplus.ui.consultation

import android.Manifest
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.base.NoTitleTabAdapter
import com.vellalor.doctorplus.network.universal.ImCustomBean
import com.vellalor.doctorplus.ui.consultation.ing.ConsultationIngFragment
import com.vellalor.doctorplus.ui.consultation.other.ConsultationOtherFragment
import com.vellalor.doctorplus.ui.consultation.wait.ConsultationWaitFragment
import com.vellalor.doctorplus.ui.videoinquiry.VideoRefreshInquiryBroadcastReceiver
import com.vellalor.doctorplus.ui.videoinquiry.book.VideoinquiryBookListFragment
import com.vellalor.doctorplus.util.DebugLog
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener

/**
 *  @description : 问诊主界面(包括 待接诊、问诊中、预约看诊列表、其他状态)
 */

class ConsultationMainActivity : BaseActivity<ConsultationMainViewModel>(), TIMMessageListener {

    /**
     * The first three fragments are kept as fields so the IM listener and the broadcast receiver
     * can call nofityRefresh on them. The fourth page is never refreshed from here.
     */
    private var consultationWaitFragment: ConsultationWaitFragment? = null
    private var consultationIngFragment: ConsultationIngFragment? = null
    private var videoinquiryBookListFragment: VideoinquiryBookListFragment? = null
    /* 存储、相机、录音权限 */
    private val permissionList = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    )
    /**
     * Used to recognise this activity's own permission request in onRequestPermissionsResult. Any
     * other request code is passed on to super.
     */
    private val permissionRequestCode = 4177

    override fun getContentViewId() = R.layout.activity_consultation_main

    override fun subscribeUi(viewModel: ConsultationMainViewModel) {
    }

    override fun initView() {
        consultationWaitFragment = ConsultationWaitFragment.onNewInstance()
        consultationIngFragment = ConsultationIngFragment.onNewInstance()
        videoinquiryBookListFragment = VideoinquiryBookListFragment.onNewInstance()
        // List order sets each page's index. It must stay aligned with tablayoutTitles, tabIcons
        // and the positions that callers pass to notifyUnread.
        val mFragmentList = listOf<Fragment>(
            consultationWaitFragment!!,
            consultationIngFragment!!,
            videoinquiryBookListFragment!!,
            ConsultationOtherFragment.onNewInstance()
        )
        findViewById<ViewPager>(R.id.viewpager).adapter =
            NoTitleTabAdapter(supportFragmentManager, mFragmentList)
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views can only
        // be attached after this call.
        findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager))
        //构建tab
        for (index in 0 until tablayoutTitles.size) {
            // getTabAt returns null for an index with no tab, and the safe call then skips it.
            // This matters if the title list ever grows longer than the fragment list.
            findViewById<TabLayout>(R.id.tablayout).getTabAt(index)?.customView = createTabItemView(index)
        }
        findViewById<TabLayout>(R.id.tablayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            // Passing false switches pages without the smooth-scroll animation.
            override fun onTabSelected(p0: TabLayout.Tab?) {
                //点击icon切换Fragment
                findViewById<ViewPager>(R.id.viewpager).setCurrentItem(p0!!.position, false)
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

        })
        findViewById<ImageView>(R.id.back).setOnClickListener(this)

        // Registered here and removed in onDestroy.
        TIMManager.getInstance().addMessageListener(this)
        // Every callback from this receiver refreshes only the waiting list.
        videoRefreshInquiryBroadcastReceiver = VideoRefreshInquiryBroadcastReceiver(object : VideoRefreshInquiryBroadcastReceiver.VideoRefreshInquiryReceiver {
            override fun onRefreshWait() {
                consultationWaitFragment?.run {
                    nofityRefresh()
                }
            }
        })

        // One receiver instance listens for both actions. It is unregistered in onDestroy.
        registerReceiver(videoRefreshInquiryBroadcastReceiver, IntentFilter().apply {
            addAction("android.intent.action.dsldoctor.ACTION_REFRESH_INQUIRY_COUNT")
            addAction("android.intent.action.dsldoctor.ACTION_CANCEL_WINDOW")
        })

        // Runtime permission checks exist only from Android 6.0 (M). Below that, permissions are
        // granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The fold starts at true and becomes false as soon as any permission is not granted.
            // For example, if only CAMERA is denied, the result is false and all four permissions
            // are requested again.
            val checkHasPermission = permissionList.toList().fold(true, { acc, v ->
                if (ContextCompat.checkSelfPermission(
                        this,
                        v
                    ) != PackageManager.PERMISSION_GRANTED
                ) false else acc
            })
            if (!checkHasPermission) {
                ActivityCompat.requestPermissions(this, permissionList, permissionRequestCode)
            }
        }
    }

    private var videoRefreshInquiryBroadcastReceiver: VideoRefreshInquiryBroadcastReceiver? = null

    override fun onDestroy() {
        super.onDestroy()
        TIMManager.getInstance().removeMessageListener(this)
        videoRefreshInquiryBroadcastReceiver?.run {
            unregisterReceiver(this)
        }
    }

    /**
     * A message is handled only if it is C2C, was sent by "administrator", and the last recorded
     * lifecycle event is not ON_PAUSE. The first element's ext bytes are then read as a JSON
     * ImCustomBean, and its type decides which lists reload.
     */
    override fun onNewMessages(msgs: MutableList<TIMMessage>?): Boolean {
        msgs?.let {
            if (it.size > 0) {
                for (tim in it) {
                    val conversation = tim.conversation
                    if (conversation.type == TIMConversationType.C2C) {//接收到的是c2c
                        if (tim.sender == "administrator" && nowLifeEvent != Lifecycle.Event.ON_PAUSE) {
                            DebugLog.i("$localClassName 监听服务器消息 msg = $tim")
                            if (tim.elementCount > 0) {
                                val gson = Gson()
                                val timElem = tim.getElement(0) as TIMCustomElem
                                val data = timElem.ext
                                val imCustomBean =
                                    gson.fromJson(String(data), ImCustomBean::class.java)
                                // "doctorCall" reloads only the waiting list. "doctorCount"
                                // reloads the waiting, in-progress and booking lists. Any other
                                // type is ignored.
                                when (imCustomBean.type) {
                                    "doctorCall" -> {
                                        consultationWaitFragment?.run {
                                            nofityRefresh()
                                        }
                                    }
                                    "doctorCount" -> {
                                        consultationWaitFragment?.run {
                                            nofityRefresh()
                                        }
                                        consultationIngFragment?.run {
                                            nofityRefresh()
                                        }
                                        videoinquiryBookListFragment?.run {
                                            nofityRefresh()
                                        }
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
        // Returning false lets the IM SDK keep passing these messages to listeners registered
        // after this one.
        return false
    }

    //重写权限回调方法处理
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // A denial only shows a toast. Nothing is re-requested, and the activity keeps
            // running.
            permissionRequestCode -> {
                if (!checkHasPermission(grantResults)) showToast("请允许使用相机、文件夹读写权限.")
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

    }

    /**
     * An empty result array, as when the request is interrupted, counts as not granted. For
     * example, [GRANTED, DENIED] folds to false.
     */
    private fun checkHasPermission(grantResults: IntArray): Boolean {
        return if (grantResults.isNotEmpty()) {
            if (grantResults.fold(true, { acc, v -> if (v != PackageManager.PERMISSION_GRANTED) false else acc })) {
                true
            } else false
        } else false
    }


    /**
     * position is a tab index from 0 to 3, in the order of tablayoutTitles. A missing tab, custom
     * view or badge image is silently ignored. INVISIBLE hides the badge but keeps its space, so
     * the tab layout does not shift.
     */
    fun notifyUnread(position: Int, unread: Boolean) {
        findViewById<TabLayout>(R.id.tablayout).getTabAt(position)?.customView?.run {
            findViewById<ImageView>(R.id.item_unread_falg)?.run {
                visibility = if (unread) View.VISIBLE else View.INVISIBLE
            }
        }

    }

    /**
     * Entry i is the title of tab i, paired with tabIcons[i] and the i-th fragment.
     */
    private val tablayoutTitles =
        listOf<String>("待接诊", "问诊中", "我的预约","其他状态")

    /**
     * Paired by index with tablayoutTitles. The drawable resource names do not follow tab order,
     * so the list position is what counts.
     */
    private val tabIcons =
        listOf<Int>(
            R.drawable.chatinquiry_selector_tab0_icon,
            R.drawable.chatinquiry_selector_tab1_icon,
            R.drawable.chatinquiry_selector_tab_3_icon,
            R.drawable.chatinquiry_selector_tab2_icon
        )

    /**
     * Inflates with a null parent. The view gets its layout params only when TabLayout attaches it
     * as the tab's custom view.
     */
    private fun createTabItemView(position: Int): View {
        val tabView = LayoutInflater.from(this).inflate(R.layout.item_lefticon_sliding_tab, null)
        val imageView =
            tabView.findViewById<View>(R.id.item_base_sliding_tab_img) as ImageView
        val textView = tabView.findViewById<View>(R.id.item_base_sliding_tab_txt) as TextView
        textView.text = tablayoutTitles[position]
        imageView.setImageResource(tabIcons[position])
        return tabView
    }

    /**
     * Only the back button is handled. finish() then leads to onDestroy, which removes the IM
     * listener and the receiver.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }

        }
    }

}

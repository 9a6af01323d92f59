/*
 * Shows a small draggable overlay window that borrows a video view from VideoAdvisoryActivity's
 * static layout, and reopens that activity when tapped. onStartCommand builds the window only on
 * the first start: it inflates the view, attaches touch and click handling, moves the video view
 * in, sets the layout params and adds the window. Later starts only update mShowUserId and do not
 * rebuild the window. Dragging writes new coordinates into mLayoutParams and pushes them through
 * updateViewLayout. onDestroy removes the window through clear, which nulls both fields so a later
 * start builds it again.
 */
package com.vellalor.doctorplus.ui.videoinquiry.advisory.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.videoinquiry.advisory.VideoAdvisoryActivity
import com.tencent.rtmp.ui.TXCloudVideoView

class FloatVideoWindowService : Service() {

    private var mWindowManager: WindowManager? = null
    private var mView: View? = null
    private var mLayoutParams: WindowManager.LayoutParams? = null
    /**
     * User whose video is shown; if no view matches this id, the first view in the layout is used.
     */
    private var mShowUserId = ""

    companion object {
        /**
         * Intent extra key read in onStartCommand.
         */
        const val KEY_SHOW_USER_ID = "KEY_SHOW_USER_ID"
    }

    /**
     * Binding is not supported; the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            mShowUserId = it.getStringExtra(KEY_SHOW_USER_ID)
        }
        // Both fields are null until the first build and again after clear, so repeated start
        // commands reuse the existing window.
        if (mWindowManager == null && mView == null) {
            mWindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            mView = LayoutInflater.from(this).inflate(R.layout.layout_float_video, null)
            mView?.setOnClickListener {
                val intent = Intent(this@FloatVideoWindowService, VideoAdvisoryActivity::class.java)
                // A Service is not an activity context, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            val touchSlop = ViewConfiguration.get(this).scaledTouchSlop
            // Looks up the system status bar height, or 0 if the resource is missing. It is
            // subtracted from raw screen Y while dragging and added to the initial top offset.
            val resourceId: Int =
                resources.getIdentifier("status_bar_height", "dimen", "android")
            val statusBarHeight = if (resourceId > 0) {
                resources.getDimensionPixelSize(resourceId)
            } else 0

            // Drags the floating window; a touch that stays within the touch slop counts as a click.
            mView?.setOnTouchListener(object : View.OnTouchListener {
                // Finger offset inside the view, captured on ACTION_DOWN.
                var startX = 0
                var startY = 0
                var isPerformClick = true
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    when (event?.action) {
                        MotionEvent.ACTION_DOWN -> {
                            startX = event.x.toInt()
                            startY = event.y.toInt()
                            isPerformClick = true
                            return true
                        }
                        MotionEvent.ACTION_MOVE -> {
                            // Once the finger passes the touch slop in either axis, the gesture is
                            // no longer a click until the next ACTION_DOWN.
                            if (Math.abs(startX - event.x) >= touchSlop || Math.abs(
                                    startY - event.y
                                ) >= touchSlop
                            ) {
                                isPerformClick = false
                            }
                            // rawX minus the grab offset keeps the grabbed point under the finger.
                            // For example, grabbing 20px from the left edge at rawX 300 puts the
                            // window at x = 280.
                            mLayoutParams?.x = (event.rawX - startX).toInt()
                            mLayoutParams?.y = (event.rawY - startY - statusBarHeight).toInt()
                            mWindowManager?.updateViewLayout(mView, mLayoutParams)
                            return true
                        }
                        MotionEvent.ACTION_UP -> {
                            if (isPerformClick) {
                                mView?.performClick()
                            }
                            // Returns true after a drag and false after a click.
                            return !isPerformClick
                        }
                    }
                    return false
                }

            })
            val videoView = mView?.findViewById<TXCloudVideoView>(R.id.float_videoview)
            if (videoView != null && VideoAdvisoryActivity.staticVideoViewLayout != null) {
                val trtcCloudVideoView =
                    VideoAdvisoryActivity.staticVideoViewLayout!!.getCloudVideoViewByUseId(
                        mShowUserId
                    ) ?: VideoAdvisoryActivity.staticVideoViewLayout!!.getCloudVideoViewByIndex(
                        0
                    )
                // The inner view is detached from its current parent first, because Android
                // refuses to add a view that already has a parent.
                val textureView = trtcCloudVideoView.videoView
                (textureView?.parent as? ViewGroup)?.removeView(textureView)
                if (textureView != null) {
                    videoView.addVideoView(textureView)
                }
            }
            mLayoutParams = WindowManager.LayoutParams().apply {
                // Overlays must use TYPE_APPLICATION_OVERLAY from API 26 on; older versions use
                // TYPE_SYSTEM_ALERT.
                type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                }
                format = PixelFormat.RGBA_8888
                gravity = Gravity.START or Gravity.TOP
                // NOT_TOUCH_MODAL passes touches outside the window to the windows behind it, and
                // NOT_FOCUSABLE keeps key input away from the overlay.
                this.flags =
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                // 51x91 dp in pixels; at density 3 this is 153x273 px.
                width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    51f,
                    resources.displayMetrics
                ).toInt()
                height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    91f,
                    resources.displayMetrics
                ).toInt()
                val left = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    15f,
                    resources.displayMetrics
                )
                val top = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    450f,
                    resources.displayMetrics
                )
                // The start position is 15dp from the left and 450dp below the status bar. At
                // density 2 this gives x = 30 and y = statusBarHeight + 900.
                x = left.toInt()
                y = statusBarHeight + top.toInt()
            }
            mWindowManager!!.addView(mView, mLayoutParams)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Removes the window immediately and resets both fields so the next start command rebuilds it.
     */
    private fun clear() {
        mView?.let {
            mWindowManager?.removeViewImmediate(it)
            mWindowManager = null
            mView = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        clear()
    }
}

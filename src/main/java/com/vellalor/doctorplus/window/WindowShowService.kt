/*
 * Runs a draggable floating overlay that shows an awaiting or in-call state. onStartCommand reads
 * the type, start time, order id and room id from every start intent, but inflates and adds the
 * overlay only when none exists, so later starts change these fields without rebuilding the label
 * or the timer. Tapping the overlay either broadcasts the show-video-dialog action or opens
 * VideoAdvisoryActivity, then removes the overlay through clear(). In the calling state an RxJava
 * interval refreshes an elapsed-time label each second until an hour has passed.
 */
package com.vellalor.doctorplus.window

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.os.IBinder
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.TextView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.videoinquiry.advisory.VideoAdvisoryActivity
import com.vellalor.doctorplus.util.DateTimeUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class WindowShowService : Service() {

    private var mView: View? = null

    private var mWindowManager: WindowManager? = null

    private var mLayoutParams: WindowManager.LayoutParams? = null

    private val point: Point = Point()

    //计时
    private var mTimeText: TextView? = null

    /**
     * 1：待接诊
     * 2：接诊中
     */
    private var type = TYPE_AWAITING

    //接诊开始时间
    private var beginTime: Long = 0

    /**
     * Recreated each time the overlay is built, and cleared in clear() so the interval stops once
     * the overlay is gone.
     */
    private var compositeDisposable: CompositeDisposable? = null

    private var toAdvisoryRoomId = 0

    /**
     * toAdvisoryOrderId lives here, so every instance shares it and it keeps its value after the
     * service is destroyed, until the next start overwrites it.
     */
    companion object {
        const val KEY_WINDOW_TYPE = "KEY_WINDOW_TYPE"
        const val KEY_TIMING_SECONDS = "KEY_TIMING_SECONDS"
        const val KEY_ORDERID = "KEY_ORDERID"
        const val KEY_ROOMID = "KEY_ROOMID"
        const val TYPE_AWAITING = 1
        const val TYPE_CALLING = 2
        //跳转问诊室
        var toAdvisoryOrderId = 0L
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.run {
            // Inside run, a bare type would resolve to Intent.getType(), so the label picks the
            // service field; missing extras fall back to TYPE_AWAITING, 0 and 0.
            this@WindowShowService.type = getIntExtra(KEY_WINDOW_TYPE, TYPE_AWAITING)
            beginTime = getLongExtra(KEY_TIMING_SECONDS, 0L)
            toAdvisoryOrderId = getLongExtra(KEY_ORDERID, 0L)
            toAdvisoryRoomId = getIntExtra(KEY_ROOMID, 0)
        }
        // clear() nulls both fields, so the first start after a tap or a destroy builds the
        // overlay again.
        if (mWindowManager == null && mView == null) {
            compositeDisposable = CompositeDisposable()
            mWindowManager = getSystemService(WINDOW_SERVICE) as WindowManager
            mView = LayoutInflater.from(this)
                .inflate(R.layout.layout_overlay, null)
            mWindowManager!!.defaultDisplay.getSize(point)
            // type is read at tap time, so a later start that changes it changes this action even
            // though the label keeps its first text.
            mView?.setOnClickListener {
                if (type == TYPE_AWAITING) {
                    //接诊大厅还在
                    val intent = Intent()
                    intent.action = "android.intent.action.dsldoctor.ACTION_SHOW_VIDEO_DIALOG"
                    sendBroadcast(intent)
                } else {
                    //进入问诊

                    val intent = Intent(this, VideoAdvisoryActivity::class.java)
                    // A Service context has no task of its own, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("KEY_ORDER_ID", toAdvisoryOrderId)
                    // The room id goes out as a String and the order id as a Long.
                    intent.putExtra("KEY_ROOM_ID", toAdvisoryRoomId.toString())
                    startActivity(intent)
                }
                // Both branches remove the overlay, but the service itself keeps running.
                clear()
            }
            val configuration: ViewConfiguration = ViewConfiguration.get(this)
            val touchSlop: Int = configuration.scaledTouchSlop
            // If status_bar_height is not found in the android package, the height is 0 and the
            // offsets below ignore the status bar.
            val resourceId =
                resources.getIdentifier("status_bar_height", "dimen", "android")
            val statusBarHeight =
                if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
            // On down it stores the touch point inside the view; on move it keeps that point under
            // the finger; on up the gesture counts as a tap only if no move reached touchSlop.
            mView?.setOnTouchListener(object : View.OnTouchListener {
                var startX: Int = 0
                var startY: Int = 0
                var isPerformClick: Boolean = true
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    return when (event?.action) {
                        //按下
                        MotionEvent.ACTION_DOWN -> {
                            startX = event.x.toInt()
                            startY = event.y.toInt()
                            isPerformClick = true
                            true
                        }
                        //移动
                        MotionEvent.ACTION_MOVE -> {

                            // With a touchSlop of 8 px, a 5 px wobble keeps the tap, while 8 px on
                            // either axis makes the whole gesture a drag; the window follows the
                            // finger in both cases.
                            if (Math.abs(startX - event.x) >= touchSlop || Math.abs(startY - event.y) >= touchSlop) isPerformClick =
                                false
                            // rawX is relative to the screen and startX to the view, so a finger
                            // at rawX 500 that landed 30 px into the view puts the left edge at
                            // 470.
                            mLayoutParams?.let { layoutParams ->
                                layoutParams.x = (event.rawX - startX).toInt()
                            }
                            mLayoutParams?.let { layoutParams ->
                                layoutParams.y = (event.rawY - startY - statusBarHeight).toInt()
                            }
                            // Each move applies the new position at once.
                            mWindowManager?.updateViewLayout(mView, mLayoutParams)
                            true
                        }
                        //抬起
                        MotionEvent.ACTION_UP -> {
                            // For a tap, performClick runs the click listener, which removes the
                            // overlay, and false is returned; a drag consumes the event by
                            // returning true.
                            if (isPerformClick) mView?.performClick()
                            !isPerformClick
                        }

                        else -> false
                    }
                }

            })
            // This text is set only here, from the type given at build time.
            mView?.findViewById<TextView>(R.id.type_text)?.text =
                if (type == TYPE_AWAITING) "待接诊" else "接诊中"
            mTimeText = mView?.findViewById<TextView>(R.id.time_text)
            // INVISIBLE keeps the time label's space in the layout while hiding it.
            mTimeText?.visibility = if (type == TYPE_AWAITING) View.INVISIBLE else View.VISIBLE
            if (type == TYPE_CALLING) {
                //开启计时器
                Observable.interval(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Long> {
                        override fun onSubscribe(d: Disposable) {
                            compositeDisposable?.add(d)
                        }

                        override fun onError(e: Throwable) {

                        }

                        override fun onNext(t: Long) {
                            //当前时间-接诊开始时间
                            val time = (DateTimeUtil.getUnixTime() - beginTime) / 1000
                            mTimeText?.text = DateTimeUtil.fetFormtString(time)
                            // At 3600 or more, clearing the composite disposes the interval, so
                            // the label stays at its last value.
                            if (time >= (1 * 60 * 60)) {
                                compositeDisposable?.clear()
                            }
                        }

                        override fun onComplete() {

                        }
                    })
            }
            mLayoutParams = WindowManager.LayoutParams()
            // From API 26 on, app overlays must use TYPE_APPLICATION_OVERLAY; older versions use
            // TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mLayoutParams!!.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                mLayoutParams!!.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            }
            mLayoutParams!!.format = PixelFormat.RGBA_8888
            mLayoutParams!!.gravity = Gravity.START.or(Gravity.TOP)

            // NOT_FOCUSABLE keeps key input with the app below, and NOT_TOUCH_MODAL passes touches
            // outside the overlay to the windows behind it.
            mLayoutParams!!.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE.or(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            // Sizes are given in dp and converted to pixels; at density 2.0 the 67 dp width
            // becomes 134 px and the 86 dp height becomes 172 px.
            mLayoutParams!!.width =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    67F,
                    resources.displayMetrics
                ).toInt()
            mLayoutParams!!.height =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    86F,
                    resources.displayMetrics
                ).toInt()
            // With START or TOP gravity, x and y are offsets from the top-left corner, so the
            // overlay starts 260 dp from the left and 25 dp below the status bar.
            val x =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    260F,
                    resources.displayMetrics
                ).toInt()
            val y =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    25F,
                    resources.displayMetrics
                ).toInt()
            mLayoutParams!!.x = x
            mLayoutParams!!.y = statusBarHeight + y
            mWindowManager!!.addView(mView, mLayoutParams)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        clear()
    }

    /**
     * Removes the view at once and nulls the view fields so onStartCommand builds the overlay
     * again; the mView check makes repeat calls, such as a tap followed by onDestroy, do nothing.
     */
    private fun clear() {
        if (mView != null) {
            compositeDisposable?.clear()
            mWindowManager?.removeViewImmediate(mView)
            mWindowManager = null
            mView = null
            mTimeText = null
        }
    }

    /**
     * Binding is not supported, so clients can only start the service.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}

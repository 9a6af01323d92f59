/*
 * Runs a horizontal image carousel with a row of dot indicators, advancing one page every 3000 ms
 * while turning is on. setPages hands the URLs to MinItemBannerAdapter and builds one dot per
 * page, and a scroll listener lights the dot of the first visible item. startTurning posts
 * AdSwitchTask, which scrolls to the next page and reposts itself for as long as turning stays
 * true. A touch down pauses the timer and lifting the finger restarts it. BannerSnapHelper handles
 * flings, and item taps reach onBannerClickListener with their position.
 */
package com.vellalor.doctorplus.widget.banner

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.R
import java.lang.ref.WeakReference

class Banner: RelativeLayout {

    constructor(context: Context) : super(context) {
        init(context)
    }
    constructor(context: Context,attrs: AttributeSet) : super(context,attrs) {
        init(context)
    }

    private var bannerRecyclerView: RecyclerView? = null
    private var bannerTurningpoint:LinearLayout? = null
    /**
     * These lateinit fields are set in init, which both constructors call, so they are ready
     * before any public method runs.
     */
    private lateinit var minItemBannerAdapter: MinItemBannerAdapter
    private lateinit var adSwitchTask: AdSwitchTask
    private lateinit var recyclerViewlayoutManager: LinearLayoutManager
    private var turning = false//定时器开关
    private val autoTurningTime: Long = 3000

    /**
     * Index 0 is the unselected dot image and index 1 the selected one.
     */
    private val pageIndicatorid = arrayOf(R.mipmap.indicator_false, R.mipmap.indicator_true)
    private var mPointViews: MutableList<ImageView> = ArrayList()
    
    private fun init(context: Context){
        LayoutInflater.from(context)
                .inflate(R.layout.layout_include_looprecycler,this, true)
        bannerRecyclerView = findViewById<RecyclerView>(R.id.banner_recycler_view)
        bannerTurningpoint = findViewById<LinearLayout>(R.id.banner_turningpoint)

        recyclerViewlayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        bannerRecyclerView?.layoutManager = recyclerViewlayoutManager
        bannerRecyclerView?.setHasFixedSize(true)


        // The adapter starts with no data, and pages arrive only through setPages.
        minItemBannerAdapter = MinItemBannerAdapter(null)
        // The lambda reads onBannerClickListener at tap time, so a listener set after construction
        // still receives clicks.
        minItemBannerAdapter.setOnItemClickListener { _, _, position ->
            onBannerClickListener?.onBannerItemClick(position)
        }
        bannerRecyclerView?.adapter = minItemBannerAdapter

        val linearSnapHelper = BannerSnapHelper()
        linearSnapHelper.attachToRecyclerView(bannerRecyclerView)

        adSwitchTask = AdSwitchTask(this)
    }

    /**
     * Returns this so it can be chained, for example with startTurning.
     */
    fun setPages(datas: MutableList<String>): Banner {
        minItemBannerAdapter.setNewData(datas)
        bannerTurningpoint?.removeAllViews()
        mPointViews = ArrayList()
        mPointViews.clear()
        for (i in datas.indices) {
            val pointView = ImageView(context)
            pointView.setPadding(5, 0, 5, 0)
            // For any non-empty list this is 0, for example 4 % 4, so dot 0 starts selected. An
            // empty list never enters the loop, so there is no modulo by zero.
            val index = datas.size % datas.size
            pointView.setImageResource(if (index == i) pageIndicatorid[1] else pageIndicatorid[0])
            mPointViews.add(pointView)
            bannerTurningpoint?.addView(pointView)
        }
        bannerRecyclerView?.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstItemPosition = recyclerViewlayoutManager.findFirstVisibleItemPosition()
                mPointViews[firstItemPosition].setImageResource(pageIndicatorid[1])
                for (i in mPointViews.indices) {
                    if (i != firstItemPosition) {
                        mPointViews[i].setImageResource(pageIndicatorid[0])
                    }
                }
            }
        })
        return this
    }

    fun isTurning() = turning

    /**
     * 开始翻页
     */
    fun startTurning(): Banner {
        //如果是正在翻页的话先停掉
        if (turning) {
            stopTurning()
        }
        //设置状态
        turning = true
        postDelayed(adSwitchTask, autoTurningTime)
        return this
    }

    /**
     * 停止翻页
     */
    fun stopTurning() {
        turning = false
        // The turning flag is cleared as well, so a run that has already been dequeued sees it is
        // false and does not repost.
        removeCallbacks(adSwitchTask)
    }

    /**
     * The timer is paused and resumed here, before the event reaches the children, and super is
     * still returned, so drags and item taps work as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val touchAction = ev?.action
        // ACTION_OUTSIDE restarts turning just like UP and CANCEL.
        if(touchAction == MotionEvent.ACTION_UP||touchAction == MotionEvent.ACTION_CANCEL||touchAction == MotionEvent.ACTION_OUTSIDE){
            startTurning()
        }else if(touchAction == MotionEvent.ACTION_DOWN){
            stopTurning()
        }
        return super.dispatchTouchEvent(ev)
    }

    var onBannerClickListener: OnBannerClickListener? = null

    interface OnBannerClickListener {
        /**
         * 点击事件
         * @param position 位置
         */
        fun onBannerItemClick(position: Int)
    }

    /**
     * The task holds the banner only through a WeakReference, so a pending post does not by itself
     * keep the view alive.
     */
    class AdSwitchTask(convenientBanner: Banner) : Runnable {

        private val reference: WeakReference<Banner> = WeakReference(convenientBanner)
        override fun run() {
            val convenientBanner = reference.get()
            // Checking turning makes a stopped banner's last run do nothing and end the repost
            // chain.
            if (convenientBanner != null && convenientBanner.bannerRecyclerView != null && convenientBanner.turning) {
                val firstItemPosition = convenientBanner.recyclerViewlayoutManager.findFirstVisibleItemPosition()
                val sum = convenientBanner.minItemBannerAdapter.itemCount
                var nextIndex = firstItemPosition + 1
                // Wraps to the start: with 5 items and item 4 first visible, nextIndex is 5, which
                // equals sum, so it becomes 0.
                nextIndex = if (nextIndex == sum) 0 else nextIndex
                convenientBanner.bannerRecyclerView!!.smoothScrollToPosition(nextIndex)
                // The task reposts itself, which chains a step every 3000 ms until stopTurning
                // removes it.
                convenientBanner.postDelayed(convenientBanner.adSwitchTask, convenientBanner.autoTurningTime)
            }
        }
    }

}

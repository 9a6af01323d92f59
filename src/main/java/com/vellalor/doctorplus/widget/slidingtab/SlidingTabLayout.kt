package com.vellalor.doctorplus.widget.slidingtab

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.vellalor.doctorplus.R

/**
 * A strip of tabs over a [ViewPager], one per page, titled with the adapter's page titles.
 * The selected tab is coloured and underlined; the line follows the pager while it is swiped,
 * and tapping a tab moves the pager to its page. The tabs share the width when they fit and
 * scroll sideways when they do not.
 */
class SlidingTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private val tabStrip = LinearLayout(context)
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val indicatorHeight = resources.getDimensionPixelSize(R.dimen.widget_tab_indicator_height)
    private val indicatorWidth = resources.getDimensionPixelSize(R.dimen.widget_tab_indicator_width)
    private val tabPadding = resources.getDimensionPixelSize(R.dimen.widget_tab_padding)
    private val textSize = resources.getDimension(R.dimen.widget_tab_text_size)
    private val selectedColor = ContextCompat.getColor(context, R.color.widget_tab_selected)
    private val normalColor = ContextCompat.getColor(context, R.color.widget_tab_normal)

    private var viewPager: ViewPager? = null
    /**
     * The page left of the swipe and how far (0 to 1) the pager has moved towards the next one.
     * onDraw and onLayout read them.
     */
    private var scrollPosition = 0
    private var scrollOffset = 0f

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            scrollPosition = position
            scrollOffset = positionOffset
            // The scroll follows the finger. onPageSelected only snaps it while no offset is
            // pending.
            scrollToTab(position, positionOffset)
            invalidate()
        }

        override fun onPageSelected(position: Int) {
            updateSelection(position)
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    init {
        isHorizontalScrollBarEnabled = false
        // The strip is stretched to at least this view's width, which lets the tab weights share
        // it.
        isFillViewport = true
        // ViewGroups skip onDraw unless told otherwise, and the indicator is drawn there.
        setWillNotDraw(false)
        indicatorPaint.color = selectedColor
        tabStrip.orientation = LinearLayout.HORIZONTAL
        addView(tabStrip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Binds the strip to [pager]: one tab per page of its adapter, which must already be set. A
     * strip bound before is unbound first.
     */
    fun setViewPager(pager: ViewPager) {
        // Unbinding the old pager keeps its swipes from moving this strip.
        viewPager?.removeOnPageChangeListener(pageChangeListener)
        viewPager = pager
        pager.addOnPageChangeListener(pageChangeListener)
        populateTabs(pager)
    }

    private fun populateTabs(pager: ViewPager) {
        tabStrip.removeAllViews()
        // A pager without an adapter leaves the strip empty.
        val adapter = pager.adapter ?: return
        for (i in 0 until adapter.count) {
            val tab = TextView(context).apply {
                text = adapter.getPageTitle(i)
                gravity = Gravity.CENTER
                setSingleLine()
                setTextSize(TypedValue.COMPLEX_UNIT_PX, this@SlidingTabLayout.textSize)
                setPadding(tabPadding, 0, tabPadding, 0)
                setOnClickListener { pager.currentItem = i }
            }
            // Width 0 with equal weight: the tabs share the width when they fit, and each takes
            // its text's width when they have to scroll.
            tabStrip.addView(tab, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
        // The indicator starts under the current page with no swipe under way.
        scrollPosition = pager.currentItem
        scrollOffset = 0f
        updateSelection(pager.currentItem)
    }

    private fun updateSelection(position: Int) {
        for (i in 0 until tabStrip.childCount) {
            val tab = tabStrip.getChildAt(i) as TextView
            tab.isSelected = i == position
            tab.setTextColor(if (i == position) selectedColor else normalColor)
        }
        // onPageSelected can arrive mid-swipe. Snapping then would fight onPageScrolled, so it
        // only snaps when at rest.
        if (scrollOffset == 0f) {
            scrollPosition = position
            scrollToTab(position, 0f)
        }
        invalidate()
    }

    /** Scrolls so the tab at [position], moved on by [offset] of the way to the next, is centred. */
    private fun scrollToTab(position: Int, offset: Float) {
        // A position with no tab, such as on an empty strip, leaves the scroll as it is.
        val tab = tabStrip.getChildAt(position) ?: return
        val next = tabStrip.getChildAt(position + 1)
        // The centre moves from this tab's centre towards the next one's. With tab centres at 50
        // and 200 and an offset of 0.5, the centre is 125.
        val center = tab.left + tab.width / 2f +
                if (next != null) offset * (next.left + next.width / 2f - tab.left - tab.width / 2f) else 0f
        // HorizontalScrollView clamps the value, so a negative or too-large scroll lands at an
        // end.
        scrollTo((center - width / 2f).toInt(), 0)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Tab positions change with the layout, so the current tab is centred again.
        if (changed) scrollToTab(scrollPosition, scrollOffset)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val tab = tabStrip.getChildAt(scrollPosition) ?: return
        var left = tab.left.toFloat()
        var right = tab.right.toFloat()
        val next = tabStrip.getChildAt(scrollPosition + 1)
        if (scrollOffset > 0f && next != null) {
            // Each edge slides on its own. Going from [0,100] to [100,300] at an offset of 0.5
            // gives [50,200].
            left += scrollOffset * (next.left - tab.left)
            right += scrollOffset * (next.right - tab.right)
        }
        // The line is a fixed width centred under the tab, but never wider than the tab.
        val lineWidth = minOf(indicatorWidth.toFloat(), right - left)
        val center = (left + right) / 2f
        // The line sits on the bottom padding edge, not on the view's edge.
        val bottom = height.toFloat() - paddingBottom
        canvas.drawRect(center - lineWidth / 2f, bottom - indicatorHeight, center + lineWidth / 2f, bottom, indicatorPaint)
    }
}

/*
 * Reserves a strip under each row of a RecyclerView except the last adapter position, and paints a
 * rectangle in the divider colour into it. getItemOffsets makes the room and onDraw fills it; both
 * take the height from lineHeight, so the gap and the line match.
 */
package com.vellalor.doctorplus.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.R

/**
 * A thin grey line under every row of a vertical list except the last.
 */
class DividerLine : RecyclerView.ItemDecoration() {

    private val paint = Paint()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // A row without an adapter position still gets the gap; with 5 items, positions 0 to 3 get
        // it and position 4 does not.
        if (position == RecyclerView.NO_POSITION || position < count - 1) {
            outRect.set(0, 0, 0, lineHeight(parent))
        } else {
            outRect.setEmpty()
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: return
        val height = lineHeight(parent)
        paint.color = ContextCompat.getColor(parent.context, R.color.widget_divider)
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= count - 1) continue
            // The line starts below the child's bottom margin and adds translationY, so it moves
            // with rows that are being animated.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin +
                    child.translationY
            canvas.drawRect(left, top, right, top + height, paint)
        }
    }

    private fun lineHeight(parent: RecyclerView): Int =
        parent.resources.getDimensionPixelSize(R.dimen.widget_divider_height)
}

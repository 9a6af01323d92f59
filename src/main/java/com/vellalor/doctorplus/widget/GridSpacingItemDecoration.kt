package com.vellalor.doctorplus.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of [spacing] pixels between the cells of a grid with [spanCount] columns. With
 * [includeEdge] the same gap is also kept at the outer edges; without it the cells touch the
 * edges and only the gaps between them are added.
 */
class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A spanCount of 0 would divide by zero below, so such a grid gets no gaps.
        if (position == RecyclerView.NO_POSITION || spanCount <= 0) {
            outRect.setEmpty()
            return
        }
        // Assumes every item takes one column and items fill the rows in order. Example with
        // spanCount 3 and spacing 30: with the edge the left/right pairs are 30/10, 20/20 and
        // 10/30; without it they are 0/20, 10/10 and 20/0.
        val column = position % spanCount
        // Each cell gives up the same total width, so the columns stay equally wide.
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            outRect.top = if (position < spanCount) spacing else 0
            outRect.bottom = spacing
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            outRect.top = if (position >= spanCount) spacing else 0
            outRect.bottom = 0
        }
    }
}

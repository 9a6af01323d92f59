package com.vellalor.doctorplus.widget.banner

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

class BannerSnapHelper(): LinearSnapHelper(){

    /**
     * Limits a fling to one item: it moves one step on from the first visible item when moving
     * forward, or back from the last visible item when moving back.
     */
    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager?, velocityX: Int, velocityY: Int): Int {
        var position: Int = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
        if (position != RecyclerView.NO_POSITION) {
            val currentView: View? = findSnapView(layoutManager)
            // 若找不到currentView，则不对坐标进行处理
            if (currentView != null){
                var currentPosition = layoutManager!!.getPosition(currentView)
                val linearManager: LinearLayoutManager = layoutManager as LinearLayoutManager
                val first = linearManager.findFirstVisibleItemPosition()
                val last = linearManager.findLastVisibleItemPosition()
                // A fling past the current item starts from last when moving back, and from first
                // when moving forward.
                if (position < currentPosition) {
                    currentPosition = last
                } else if (position > currentPosition) {
                    currentPosition = first
                }
                // E.g. current 3, first 3, last 4 with a forward target of 6: the fling starts from
                // 3 and ends on 4; a backward one from 4 ends on 3.
                if (position < currentPosition) {
                    position = currentPosition - 1
                } else if (position > currentPosition) {
                    position = currentPosition + 1
                }
            }
        }
        return position
    }

}

package com.vellalor.doctorplus.widget.banner

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

class BannerSnapHelper(): LinearSnapHelper(){

    /**
     * Limits a fling to one item: the target is first clamped to the visible edge in the fling
     * direction, then moved one step further.
     */
    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager?, velocityX: Int, velocityY: Int): Int {
        var position: Int = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
        if (position != RecyclerView.NO_POSITION) {
            val currentView: View? = findSnapView(layoutManager)
            // 若找不到currentView，则不对坐标进行处理
            if (currentView != null){
                val currentPosition = layoutManager!!.getPosition(currentView)
                val linearManager: LinearLayoutManager = layoutManager as LinearLayoutManager
                val first = linearManager.findFirstVisibleItemPosition()
                val last = linearManager.findLastVisibleItemPosition()
                // A fling past the current item starts from last when moving back, and from first
                // when moving forward.
                if (position < currentPosition) {
                    position = last
                } else if (position > currentPosition) {
                    position = first
                }
                // E.g. current 3, first 3, last 4 with a forward target of 6: position becomes 3,
                // then the equal check leaves it at 3.
                if (position < currentPosition) {
                    position--
                } else if (position > currentPosition) {
                    position++
                }
            }
        }
        return position
    }

}

/* Stand-in for BaseRecyclerViewAdapterHelper 2.x: listener.OnItemChildClickListener, the
 * item-touch-listener form of the child click listener (RecyclerView.addOnItemTouchListener).
 * Clicks on child views that the row registered with BaseViewHolder.addOnClickListener are
 * reported to onSimpleItemChildClick by the BaseQuickAdapter of that RecyclerView (the click itself
 * arrives through the child view's OnClickListener, so real taps and performClick() both work);
 * the touch callbacks themselves consume nothing. */
package com.chad.library.adapter.base.listener;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemChildClickListener implements RecyclerView.OnItemTouchListener {

    public abstract void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Consumes no touch, unlike the library's listener, which picks up child taps from these
        // touch events itself.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

package com.vellalor.doctorplus.util

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Small helpers that screens call around their views.
 */
object ViewHelpers {

    /**
     * Hides the soft keyboard when a touch lands outside the focused input, so tapping elsewhere
     * on a screen closes it. Screens call this from dispatchTouchEvent on ACTION_DOWN with their
     * current focus. Nothing happens when there is no event, when the focused view is not an
     * EditText, or when the touch is inside it.
     */
    fun hideKeyboard(ev: MotionEvent?, view: View?, activity: Activity) {
        if (ev == null || view !is EditText) return
        val location = IntArray(2)
        // These are screen coordinates, to compare with rawX and rawY, which are also relative to
        // the screen rather than to the view.
        view.getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        val inside = ev.rawX >= left && ev.rawX <= left + view.width &&
                ev.rawY >= top && ev.rawY <= top + view.height
        if (inside) return
        val inputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // The window token picks the window whose keyboard is hidden. The EditText keeps its
        // focus.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

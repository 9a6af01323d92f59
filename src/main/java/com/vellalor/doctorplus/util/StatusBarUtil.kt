package com.vellalor.doctorplus.util

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Colours the status bar of a screen and picks light or dark icons on it.
 */
object StatusBarUtil {

    /**
     * Paints the status bar with the colour resource [colorRes]. Before API 21 the bar cannot be
     * coloured and this does nothing.
     */
    fun setStatusBarColor(activity: Activity, @ColorRes colorRes: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        val window = activity.window
        // A translucent status bar would be drawn over the colour. Without
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, the window ignores statusBarColor.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(activity, colorRes)
    }

    /**
     * With [dark] true the status bar icons and text turn dark, for a light bar colour; false
     * gives the default light icons. With [fullScreen] true the content is laid out under the
     * status bar as well. Dark icons need API 23; below that only the layout flag applies.
     */
    fun setLightStatusBar(activity: Activity, dark: Boolean, fullScreen: Boolean) {
        val decorView = activity.window.decorView
        // Starting from the current flags keeps the window's other system UI settings. Only the
        // layout pair and the light-bar flag change.
        var flags = decorView.systemUiVisibility
        flags = if (fullScreen) {
            flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            // Both layout flags are cleared together, undoing an earlier full-screen call.
            flags and (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE).inv()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = if (dark) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
        decorView.systemUiVisibility = flags
    }
}

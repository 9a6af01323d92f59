package com.vellalor.doctorplus.widget.tencentim.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.vellalor.doctorplus.base.BaseApplication

/**
 * Toasts that need no screen: shown with the application's context, on the main thread whatever
 * thread asks.
 */
object ToastUtil {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun toastLongMessage(message: String) {
        show(message, Toast.LENGTH_LONG)
    }

    fun toastShortMessage(message: String) {
        show(message, Toast.LENGTH_SHORT)
    }

    private fun show(message: String, duration: Int) {
        // Toast.makeText needs a thread with a Looper. On the main thread it shows at once, and
        // other threads post to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.instance, message, duration).show()
        } else {
            mainHandler.post { Toast.makeText(BaseApplication.instance, message, duration).show() }
        }
    }
}

/*
 * Thin wrappers over android.util.Log that write each message at one level under the single fixed
 * tag.
 */
package com.vellalor.doctorplus.util

import android.util.Log

object DebugLog {
    private const val tag = "DoctorPlus_"
    fun d(message: String) {
        Log.d(tag, message)
    }

    fun i(message: String) {
        Log.i(tag, message)
    }

    fun w(message: String) {
        Log.w(tag, message)
    }

    fun e(message: String) {
        Log.e(tag, message)
    }
}

package com.vellalor.doctorplus.base

import android.app.Application

/**
 * The app, and the state that its screens, services and receivers share while it runs.
 */
class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Reading instance before Application.onCreate throws.
        instance = this
    }

    companion object {
        lateinit var instance: BaseApplication
            private set

        /** Whether the push alias is bound to the signed-in doctor. */
        var bindJpush = false

        /** Whether the IM sign-in has succeeded. */
        var imConnected = false

        /** Whether a video consultation is on screen. */
        var inVideoActivity = false

        /** The video order and room that the floating call window is about. */
        var windowOrderId = 0L
        var windowRoomId = 0

        /** Video orders that their patients cancelled while they waited. */
        val userCancelVideoOrderId: MutableList<String> = mutableListOf()

        /**
         * The JVM name differs because the bindJpush property already has a setBindJpush setter
         * with the same signature.
         */
        @JvmName("bindJpushTo")
        fun setBindJpush(bind: Boolean) {
            bindJpush = bind
        }

        fun isInVideoActivity() = inVideoActivity

        /**
         * The property's own getter already takes the name getUserCancelVideoOrderId, so this one
         * is renamed.
         */
        @JvmName("userCancelVideoOrderIds")
        fun getUserCancelVideoOrderId() = userCancelVideoOrderId
    }
}

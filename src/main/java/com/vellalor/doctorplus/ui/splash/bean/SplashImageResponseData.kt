package com.vellalor.doctorplus.ui.splash.bean

/**
 * The start page image that the splash screen shows while it routes on.
 */
data class SplashImageResponseData(
    val startPageUrl: String
)

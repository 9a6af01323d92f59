package com.vellalor.doctorplus.ui.splash.bean

/**
 * The guide page images, in the order the guide pages them.
 */
data class GuideImageResponseData(
    val guidePageUrlList: List<String>
)

package com.vellalor.doctorplus.ui.home.homepage.bean

/**
 * The homepage header's figures: totals, today's counts and the score; counts are Long while
 * totalScope is a Float and may hold fractions.
 */
data class HomepagerAchievementResponseData(
    val visitCount: Long,
    val acceptCount: Long,
    val todayVisitCount: Long,
    val todayAcceptCount: Long,
    val totalScope: Float
)

/*
 * Carries six Long counts and one Float, totalScope, as one immutable response value.
 */
package com.vellalor.doctorplus.ui.home.homepage.achievements.bean

data class AchievementsResponseData(
    val acceptCount:Long,
    val totalScope:Float,
    val articleCount: Long,
    val attentionCount:Long,
    val commentCount: Long,
    val patientCount: Long,
    val visitCount: Long
)

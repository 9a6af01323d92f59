/*
 * Holds one list entry, whose createTime Long is formatted by DateTimeUtil for display.
 */
package com.vellalor.doctorplus.ui.home.homepage.bean

data class TacticsBean(
    val createTime: Long,
    val id: Long,
    val readNum: Long,
    val title: String,
    val top: String
)

package com.vellalor.doctorplus.ui.tactic.detail.bean

/**
 * One tactic in full, as the detail screen shows it: the list row's fields plus its content.
 */
data class TacticDetailResponseData(
    val id: Long,
    val title: String,
    val content: String,
    val createTime: Long,
    val readNum: Long
)

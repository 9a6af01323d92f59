/*
 * Holds a text advice, an integer dose and a RecreateGoodBean list.
 */
package com.vellalor.doctorplus.ui.make.bean

data class RxDetailBean(
    val zyAdvice: String,
    val zyDose: Int,
    val goodList: List<RecreateGoodBean>
)

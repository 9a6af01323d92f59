/*
 * Describes one module, where count is a var and can change while every other field stays fixed.
 */
package com.vellalor.doctorplus.ui.home.homepage.bean

data class ModuleBean(
    val code: String,
    val enable: Int,
    val id: Long,
    val imgPath: String,
    val name: String,
    val showOrder: Int,
    val type: Int,
    val uri: String,
    var count: Long

)

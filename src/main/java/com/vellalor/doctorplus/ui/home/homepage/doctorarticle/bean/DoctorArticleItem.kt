/*
 * One list entry bound by DoctorarticleAdapter; articleType 1 shows the edit button.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorarticle.bean

data class DoctorArticleItem(
    val createTime: Long,
    val id: Long,
    val readCount: Long,
    val title: String,
    val topImg: String,
    val articleType: Int
)

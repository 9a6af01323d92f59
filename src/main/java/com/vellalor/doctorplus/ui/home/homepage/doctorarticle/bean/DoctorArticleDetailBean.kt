/*
 * Holds one article's full content, title, cover image, read count and creation time.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorarticle.bean

data class DoctorArticleDetailBean(
    val content: String,
    val createTime: Long,
    val readCount: Long,
    val title: String,
    val topImg: String,
    val topImgId: String
)

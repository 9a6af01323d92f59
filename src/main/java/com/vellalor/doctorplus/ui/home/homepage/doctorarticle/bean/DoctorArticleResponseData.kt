/*
 * One page of articles: the item list, its pageNum and a next flag.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorarticle.bean

data class DoctorArticleResponseData(
    val next: Boolean,
    val pageNum: Long,
    val list: MutableList<DoctorArticleItem>
)

/*
 * Carries a doctor article's title, content and top image for sending, with an optional id.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorarticle.postarticle.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class PostDoctorArticleRequestBean(
    var content: String,
    var title: String,
    var topImg: String,
    var id: String? =null
) : BaseRequestBean()

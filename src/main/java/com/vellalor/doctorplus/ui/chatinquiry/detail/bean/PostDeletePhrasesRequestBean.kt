/*
 * Request body naming a phrase by id as a String, while PhrasesBean holds its id as a Long.
 */
package com.vellalor.doctorplus.ui.chatinquiry.detail.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class PostDeletePhrasesRequestBean(
    val id:String
):BaseRequestBean()

/*
 * Request body carrying the text of one phrase to add.
 */
package com.vellalor.doctorplus.ui.chatinquiry.detail.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class PostAddPhrasesRequestBean(
    val phrase:String
):BaseRequestBean()

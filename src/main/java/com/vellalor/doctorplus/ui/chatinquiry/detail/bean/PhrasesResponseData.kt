/*
 * Wraps a list of phrase beans received as one response body.
 */
package com.vellalor.doctorplus.ui.chatinquiry.detail.bean

data class PhrasesResponseData(
    val list:List<PhrasesBean>
)

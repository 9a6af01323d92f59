/*
 * Carries a boolean result flag and an untyped comment value from one response.
 */
package com.vellalor.doctorplus.ui.chatinquiry.detail.bean

data class CommentByIdResponseData(
    val result: Boolean,
    val comment: Any
)

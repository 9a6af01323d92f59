/*
 * Holds a custom chat message's type, creation time, doctor and patient details, prescription id
 * and links.
 */
package com.vellalor.doctorplus.ui.chatinquiry.detail.bean

data class C2cChatCustomBean(
    val type: String,
    val createTime: String,
    val doctorInfo: String,
    val patientName: String,
    val prescriptionId: Long,
    val url: String,
    val imgUrl: String,
)

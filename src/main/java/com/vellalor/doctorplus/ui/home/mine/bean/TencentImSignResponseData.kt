/*
 * Pairs a userId with its userSign, both as non-null Strings.
 */
package com.vellalor.doctorplus.ui.home.mine.bean

data class TencentImSignResponseData(
    val userId: String,
    val userSign: String
)

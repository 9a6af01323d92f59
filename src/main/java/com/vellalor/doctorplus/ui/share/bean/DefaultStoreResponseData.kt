/*
 * Read-only store record: name, long store number and a default flag.
 */
package com.vellalor.doctorplus.ui.share.bean

data class DefaultStoreResponseData(
    val defaultFlag: Boolean,
    val longStoreNo: String,
    val name: String
)

/*
 * Holds one virtual store's name, number and remark.
 */
package com.vellalor.doctorplus.ui.share.selectstore.virtual.bean

data class VirtualStoreResponseData (
    val storeName: String,
    val storeNo: String,
    val remark: String
)

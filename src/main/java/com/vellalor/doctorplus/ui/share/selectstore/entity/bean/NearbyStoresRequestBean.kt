/*
 * Holds the string coordinates sent when looking up nearby stores.
 */
package com.vellalor.doctorplus.ui.share.selectstore.entity.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class NearbyStoresRequestBean(
        val latitude: String,
        val longitude: String) : BaseRequestBean()

/*
 * Wraps the store list returned by the nearby-stores request.
 */
package com.vellalor.doctorplus.ui.share.selectstore.entity.bean

data class NearbyStoresResponseData(val list: List<StoreBean>)

/*
 * Posting a request bean to fetchNearbyStores triggers a repository fetch, and its Resource
 * updates appear on nearbyStoresResponse.
 */
package com.vellalor.doctorplus.ui.share.selectstore.entity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.share.selectstore.entity.bean.NearbyStoresRequestBean
import com.vellalor.doctorplus.ui.share.selectstore.entity.bean.NearbyStoresResponseData

class SelectEntityStoreViewModel : BaseAndroidViewModel() {

    private val selectEntityStoreRepository = SelectEntityStoreRepository()

    val fetchNearbyStores = MutableLiveData<NearbyStoresRequestBean>()
    /**
     * switchMap drops the previous fetch when a new bean arrives, so observers see only the newest
     * request. A null value yields AbsentLiveData instead of a call.
     */
    val nearbyStoresResponse: LiveData<Resource<NearbyStoresResponseData>> = Transformations.switchMap(fetchNearbyStores) {
        if (it != null) {
            selectEntityStoreRepository.fetchNearbyStores(it)
        } else {
            AbsentLiveData.create()
        }
    }

}

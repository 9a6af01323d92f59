/*
 * Requests stores near a position from the backend and exposes the result as LiveData.
 * NetworkBoundResource wraps the API call built in createCall, and asLiveData gives the caller its
 * Resource stream.
 */
package com.vellalor.doctorplus.ui.share.selectstore.entity

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.share.selectstore.entity.bean.NearbyStoresRequestBean
import com.vellalor.doctorplus.ui.share.selectstore.entity.bean.NearbyStoresResponseData
import com.vellalor.doctorplus.util.BeanUtil

class SelectEntityStoreRepository : BaseRepository() {

    /**
     * Every call builds a new NetworkBoundResource, so each invocation issues its own request. The
     * first type argument is the payload and the second is the server envelope carrying it.
     */
    fun fetchNearbyStores(requestBean: NearbyStoresRequestBean): LiveData<Resource<NearbyStoresResponseData>> = object : NetworkBoundResource<NearbyStoresResponseData, RealResponseBody<NearbyStoresResponseData>>() {

        override fun onFetchFailed() {

        }

        override fun onFetchSuccess(item: NearbyStoresResponseData?) {

        }

        override fun createCall(): LiveData<ApiResponse<RealResponseBody<NearbyStoresResponseData>>> {
            return ApiManager.doctorplusApi.fetchNearbyStores(BeanUtil.beanToMap(requestBean))
        }

    }.asLiveData()

}

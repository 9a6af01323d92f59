/*
 * Turns a patient search request into an observable Resource: fetchMyPatient wraps the doctorplus
 * API call in an anonymous NetworkBoundResource and returns its asLiveData, so callers observe
 * whatever Resource states that base class emits.
 */
package com.vellalor.doctorplus.ui.home.history.search

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.history.bean.FetchMyPatientRequestBean
import com.vellalor.doctorplus.ui.home.history.bean.MyPatientResponseData
import com.vellalor.doctorplus.util.BeanUtil

class SearchMyPatientRepository : BaseRepository() {
    fun fetchMyPatient(requestBean:FetchMyPatientRequestBean): LiveData<Resource<MyPatientResponseData>> {
        return object :NetworkBoundResource<MyPatientResponseData, RealResponseBody<MyPatientResponseData>>() {
            /**
             * Both hooks are left empty, so no caching or error handling happens in this
             * repository.
             */
            override fun onFetchFailed() {
            }

            override fun onFetchSuccess(item: MyPatientResponseData) {
                //不做任何处理
            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<MyPatientResponseData>>> {
                // BeanUtil flattens the request bean into a map, and its fields go to the API as
                // parameters.
                return ApiManager.doctorplusApi.fetchMyPatient(BeanUtil.beanToMap(requestBean))
            }
        }.asLiveData()
    }
}

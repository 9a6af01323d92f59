/*
 * Wraps the hospital-search API call in a NetworkBoundResource and returns the LiveData of
 * Resource that asLiveData gives. Each call to fetchHosipitals builds a new resource object, and
 * its createCall turns the request bean into a map with BeanUtil.beanToMap before calling
 * ApiManager.doctorplusApi.fetchHosipitals.
 */
package com.vellalor.doctorplus.ui.register.improve.hosipital

import androidx.lifecycle.LiveData

import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.register.improve.hosipital.bean.FetchHosipitalsRequestBean
import com.vellalor.doctorplus.ui.register.improve.hosipital.bean.HosipitalsResponseData
import com.vellalor.doctorplus.util.BeanUtil

class SearchHosipitalRepository : BaseRepository() {

    fun fetchHosipitals(requestBean: FetchHosipitalsRequestBean): LiveData<Resource<HosipitalsResponseData>> {
        return object : NetworkBoundResource<HosipitalsResponseData, RealResponseBody<HosipitalsResponseData>>() {

            /**
             * Both fetch hooks do nothing here, so success and failure reach callers only through
             * the returned Resource.
             */
            override fun onFetchSuccess(item: HosipitalsResponseData?) {
            }

            override fun onFetchFailed() {
            }

            /**
             * requestBean is captured from the enclosing call, so this resource always sends the
             * same query fields.
             */
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<HosipitalsResponseData>>> {
                return ApiManager.doctorplusApi.fetchHosipitals(BeanUtil.beanToMap(requestBean))
            }

        }.asLiveData()
    }

}

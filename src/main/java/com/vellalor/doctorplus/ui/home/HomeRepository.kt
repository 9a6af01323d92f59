/*
 * Wraps three home-screen API calls, each as a NetworkBoundResource that starts its request in
 * createCall and is exposed with asLiveData. Every request body begins from the common
 * BaseRequestBean fields, or from FetchUpdateinfoRequestBean for the update check, turned into a
 * map by BeanUtil. The success and failure hooks are all empty, so callers learn results only from
 * the returned Resource stream. Each method call starts a new request.
 */
package com.vellalor.doctorplus.ui.home

import androidx.lifecycle.LiveData

import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.bean.FetchUpdateinfoRequestBean
import com.vellalor.doctorplus.ui.home.bean.UpdateinfoResponseData
import com.vellalor.doctorplus.ui.home.mine.bean.TencentImSignResponseData
import com.vellalor.doctorplus.util.BeanUtil

class HomeRepository: BaseRepository() {
    /**
     * Requests update information using a FetchUpdateinfoRequestBean body.
     */
    fun fetchUpdateinfo(): LiveData<Resource<UpdateinfoResponseData>> {
        return object :
            NetworkBoundResource<UpdateinfoResponseData, RealResponseBody<UpdateinfoResponseData>>() {
            override fun onFetchFailed() {
            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<UpdateinfoResponseData>>> {
                val requestBody = FetchUpdateinfoRequestBean()
                return ApiManager.doctorplusApi.fetchUpdateinfo(BeanUtil.beanToMap(requestBody))
            }

            override fun onFetchSuccess(item: UpdateinfoResponseData) {
            }
        }.asLiveData()
    }

    /**
     * Requests a Tencent IM signature; the body carries only the common request fields.
     */
    fun fetchTencentImSign(): LiveData<Resource<TencentImSignResponseData>> {
        return object :
            NetworkBoundResource<TencentImSignResponseData, RealResponseBody<TencentImSignResponseData>>() {
            override fun onFetchFailed() {
            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<TencentImSignResponseData>>> {
                val requestBody = BaseRequestBean()
                return ApiManager.doctorplusApi.fetchTencentImSign(BeanUtil.beanToMap(requestBody))
            }

            override fun onFetchSuccess(item: TencentImSignResponseData) {
            }
        }.asLiveData()
    }

    /**
     * Sends the doctor's accept/online state; the response body is typed as Any, so callers can
     * read only the Resource status.
     */
    fun postSetOnline(online: Boolean): LiveData<Resource<Any>> {
        return object :
            NetworkBoundResource<Any, RealResponseBody<Any>>() {
            override fun onFetchFailed() {
            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                val requestBody = BaseRequestBean()
                val map = BeanUtil.beanToMap(requestBody)
                // The flag goes to the server as the string "1" or "0" rather than as a boolean.
                map["acceptFlag"] = if(online) "1" else "0"
                return ApiManager.doctorplusApi.postSetOnline(map)
            }

            override fun onFetchSuccess(item: Any) {
            }
        }.asLiveData()
    }
}

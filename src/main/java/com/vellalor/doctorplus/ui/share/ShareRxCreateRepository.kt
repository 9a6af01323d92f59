/*
 * Fetches the default store data for the share screen from the doctorplus API and exposes the
 * reply as LiveData of Resource through a NetworkBoundResource. The request carries only the
 * fields of a new BaseRequestBean.
 */
package com.vellalor.doctorplus.ui.share

import androidx.lifecycle.LiveData

import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.share.bean.DefaultStoreResponseData
import com.vellalor.doctorplus.util.BeanUtil

class ShareRxCreateRepository : BaseRepository() {

    fun fetchDefaultStore(): LiveData<Resource<DefaultStoreResponseData>> {
        return object : NetworkBoundResource<DefaultStoreResponseData, RealResponseBody<DefaultStoreResponseData>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<DefaultStoreResponseData>>> {
                // The caller supplies no parameters, so the request is built from the base fields
                // alone.
                return ApiManager.doctorplusApi.fetchDefaultStore(BeanUtil.beanToMap(BaseRequestBean()))
            }

            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: DefaultStoreResponseData) {

            }

        }.asLiveData()
    }
}

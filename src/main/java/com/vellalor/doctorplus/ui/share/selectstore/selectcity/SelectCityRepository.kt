/*
 * Loads the city list through a NetworkBoundResource and exposes it as LiveData of Resource. Its
 * createCall turns an empty BaseRequestBean into a map with BeanUtil and sends it to the
 * fetchCities endpoint. The success and failure hooks do nothing, so the result leaves this
 * repository only as what asLiveData emits.
 */
package com.vellalor.doctorplus.ui.share.selectstore.selectcity

import androidx.lifecycle.LiveData

import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.share.selectstore.selectcity.bean.CitiesResponseData
import com.vellalor.doctorplus.util.BeanUtil

class SelectCityRepository: BaseRepository() {

    fun fetchCities(): LiveData<Resource<CitiesResponseData>> {
        return object : NetworkBoundResource<CitiesResponseData, RealResponseBody<CitiesResponseData>>() {
            override fun onFetchSuccess(item: CitiesResponseData) {
            }

            override fun onFetchFailed() {
            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<CitiesResponseData>>> {
                return ApiManager.getDoctorplusApi().fetchCities(BeanUtil.beanToMap(BaseRequestBean()))
            }
        }.asLiveData()
    }
}

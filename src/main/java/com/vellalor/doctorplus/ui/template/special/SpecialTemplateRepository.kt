/*
 * Loads one page of special-selection drug templates for a store from the network and returns the
 * outcome as LiveData of Resource. The single method builds an anonymous NetworkBoundResource. Its
 * createCall turns the request bean into a map for doctorplusApi, and asLiveData hands the stream
 * back to the caller. In this code that caller is SpecialTemplateViewModel's switchMap.
 */
package com.vellalor.doctorplus.ui.template.special

import androidx.lifecycle.LiveData

import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.template.drug.bean.DrugTemplateResponseData
import com.vellalor.doctorplus.ui.template.special.bean.SpecialTemplateRequestBean
import com.vellalor.doctorplus.util.BeanUtil

class SpecialTemplateRepository : BaseRepository() {
    /**
     * 获取特选模板
     */
    fun fetchSpecialDrugs(requestBean: SpecialTemplateRequestBean): LiveData<Resource<DrugTemplateResponseData>> {
        // Each call builds a fresh resource object, so two calls give two independent LiveData
        // streams.
        return object :
            NetworkBoundResource<DrugTemplateResponseData, RealResponseBody<DrugTemplateResponseData>>() {
            override fun onFetchSuccess(item: DrugTemplateResponseData) {

            }

            override fun onFetchFailed() {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<DrugTemplateResponseData>>> {
                return ApiManager.doctorplusApi.fetchSpecialDrugs(BeanUtil.beanToMap(requestBean))
            }

        }.asLiveData()
    }
}

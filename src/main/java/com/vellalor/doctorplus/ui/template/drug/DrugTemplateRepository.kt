/*
 * Fetches the drug templates from the network. fetchDrugTemplate wraps one API call in a
 * NetworkBoundResource and returns that resource's LiveData of Resource states, which
 * DrugTemplateViewModel exposes to observers. Each call builds a new resource, so every request
 * leads to its own network call.
 */
package com.vellalor.doctorplus.ui.template.drug

import androidx.lifecycle.LiveData

import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.template.drug.bean.DrugTemplateRequset
import com.vellalor.doctorplus.ui.template.drug.bean.DrugTemplateResponseData
import com.vellalor.doctorplus.util.BeanUtil

class DrugTemplateRepository : BaseRepository(){

    fun fetchDrugTemplate(requestBean: DrugTemplateRequset): LiveData<Resource<DrugTemplateResponseData>> {
        return object : NetworkBoundResource<DrugTemplateResponseData, RealResponseBody<DrugTemplateResponseData>>() {

            /**
             * BeanUtil flattens the request bean into a map that is sent as the call's parameters;
             * the resource decides when to invoke this.
             */
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<DrugTemplateResponseData>>> {
                return ApiManager.doctorplusApi.fetchDrugTemplate(BeanUtil.beanToMap(requestBean))
            }


            /**
             * Both hooks are empty, so failure and success reach observers only through the
             * returned LiveData.
             */
            override fun onFetchFailed() {
            }

            override fun onFetchSuccess(item: DrugTemplateResponseData) {
            }
        }.asLiveData()
    }

}

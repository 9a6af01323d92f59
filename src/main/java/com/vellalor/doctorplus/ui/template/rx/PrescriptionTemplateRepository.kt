/*
 * Returns the prescription template list as observable state by wrapping one network call in a
 * NetworkBoundResource and handing back its asLiveData stream. The request bean is flattened into
 * a map with BeanUtil and sent through ApiManager.doctorplusApi. Both the success and failure
 * hooks are left empty, so callers learn the outcome only through the returned Resource.
 */
package com.vellalor.doctorplus.ui.template.rx

import androidx.lifecycle.LiveData

import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.template.rx.bean.RxTemplateRequest
import com.vellalor.doctorplus.ui.template.rx.bean.RxTemplateResponseData
import com.vellalor.doctorplus.util.BeanUtil

class PrescriptionTemplateRepository : BaseRepository() {


    /**
     * 获取处方模板列表
     */
    fun fetchRxTemplate(requestBean: RxTemplateRequest): LiveData<Resource<RxTemplateResponseData>> {
        // Each call builds a new resource object, so every request bean gets its own call and its
        // own LiveData.
        return object :
            NetworkBoundResource<RxTemplateResponseData, RealResponseBody<RxTemplateResponseData>>() {
            override fun onFetchSuccess(item: RxTemplateResponseData) {

            }

            override fun onFetchFailed() {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<RxTemplateResponseData>>> {
                // The bean's properties become the request parameters, so a new field on
                // RxTemplateRequest reaches the server only if BeanUtil maps it.
                return ApiManager.doctorplusApi.fetchRxTemplate(BeanUtil.beanToMap(requestBean))
            }

        }.asLiveData()
    }

}

/*
 * Requests one page of the other-consultations list and wraps the outcome as LiveData of Resource
 * for the ViewModel to observe. The caller supplies the request bean, which BeanUtil converts to a
 * map for the API. Each call builds a new NetworkBoundResource, so every call is a separate
 * request.
 */
package com.vellalor.doctorplus.ui.consultation.other

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.consultation.other.bean.ConsultationOtherListRequestBean
import com.vellalor.doctorplus.ui.consultation.other.bean.ConsultationOtherListResponseData
import com.vellalor.doctorplus.util.BeanUtil

class ConsultationOtherRepository : BaseRepository() {
    fun fetchConsultationOtherList(requestBean: ConsultationOtherListRequestBean): LiveData<Resource<ConsultationOtherListResponseData>> = object : NetworkBoundResource<ConsultationOtherListResponseData, RealResponseBody<ConsultationOtherListResponseData>>() {

        // Both callbacks do nothing, so success and failure are seen only through the returned
        // Resource.
        override fun onFetchFailed() {

        }

        override fun onFetchSuccess(item: ConsultationOtherListResponseData) {

        }

        override fun createCall(): LiveData<ApiResponse<RealResponseBody<ConsultationOtherListResponseData>>> = ApiManager.doctorplusApi.fetchConsultationOtherList(BeanUtil.beanToMap(requestBean))

    }.asLiveData()


}

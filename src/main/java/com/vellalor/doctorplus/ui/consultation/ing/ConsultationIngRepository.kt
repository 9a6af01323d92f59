/*
 * Builds the request for the list of consultations in progress and exposes its outcome as LiveData
 * of Resource for a ViewModel to observe. It reuses the response type of the wait list package.
 * Each call to fetchConsultationIngList creates a new NetworkBoundResource, so every call starts
 * its own request.
 */
package com.vellalor.doctorplus.ui.consultation.ing

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.chatinquiry.wait.bean.ConsultationWaitListResponseData
import com.vellalor.doctorplus.util.BeanUtil

class ConsultationIngRepository:BaseRepository(){

    fun fetchConsultationIngList(): LiveData<Resource<ConsultationWaitListResponseData>> =  object : NetworkBoundResource<ConsultationWaitListResponseData, RealResponseBody<ConsultationWaitListResponseData>>() {

        // Both callbacks do nothing, so callers see success or failure only through the Resource
        // in the returned LiveData.
        override fun onFetchFailed() {

        }

        override fun onFetchSuccess(item: ConsultationWaitListResponseData) {

        }

        // The request has no fields of its own: BeanUtil turns a fresh BaseRequestBean into a map,
        // which is passed to the API.
        override fun createCall(): LiveData<ApiResponse<RealResponseBody<ConsultationWaitListResponseData>>> = ApiManager.doctorplusApi.fetchConsultationIngList(BeanUtil.beanToMap(BaseRequestBean()))
    }.asLiveData()

}

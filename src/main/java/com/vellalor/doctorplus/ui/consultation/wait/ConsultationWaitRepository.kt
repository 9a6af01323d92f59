/*
 * Builds the request for the waiting-consultation list and exposes it as observable LiveData. Each
 * call to fetchConsultationWaitList creates a new NetworkBoundResource, which issues the API call
 * from createCall, so every call starts a new request. Both success and failure hooks are empty,
 * so results reach callers only through the returned Resource stream.
 */
package com.vellalor.doctorplus.ui.consultation.wait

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

class ConsultationWaitRepository: BaseRepository() {
    /**
     * The request body is only the common BaseRequestBean fields turned into a map, so this list
     * takes no filters or paging parameters.
     */
    fun fetchConsultationWaitList(): LiveData<Resource<ConsultationWaitListResponseData>> {
        return object :
            NetworkBoundResource<ConsultationWaitListResponseData, RealResponseBody<ConsultationWaitListResponseData>>() {
            /**
             * Left empty: a failed fetch is only reported through the Resource the caller
             * observes.
             */
            override fun onFetchFailed() {
            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<ConsultationWaitListResponseData>>> {
                return ApiManager.doctorplusApi.fetchConsultationWaitList(
                    BeanUtil.beanToMap(BaseRequestBean())
                )
            }

            override fun onFetchSuccess(item: ConsultationWaitListResponseData) {
            }
        }.asLiveData()
    }
}

/*
 * Fetches the consultation wait list for a given type and exposes it to observers as LiveData of
 * Resource. fetchConsultationWaitList builds a NetworkBoundResource whose createCall assembles the
 * request map and calls the doctorplus API, and asLiveData hands back the resulting stream.
 */
package com.vellalor.doctorplus.ui.chatinquiry.wait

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

class ChatinquiryWaitListRepository : BaseRepository() {

    fun fetchConsultationWaitList(type: String): LiveData<Resource<ConsultationWaitListResponseData>> {
        return object : NetworkBoundResource<ConsultationWaitListResponseData, RealResponseBody<ConsultationWaitListResponseData>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<ConsultationWaitListResponseData>>> {
                // The base request bean is turned into a map first so the shared request fields
                // are sent. type is then set on top, replacing any value already under that key.
                val requestMap: MutableMap<String, Any> = BeanUtil.beanToMap(BaseRequestBean())
                requestMap["type"] = type
                return ApiManager.doctorplusApi.fetchConsultationWaitList(requestMap)
            }

            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: ConsultationWaitListResponseData) {

            }
        }.asLiveData()
    }

}

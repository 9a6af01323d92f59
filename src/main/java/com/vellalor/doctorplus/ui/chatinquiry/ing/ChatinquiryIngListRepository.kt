/*
 * Requests a list of consultations filtered by a type string and returns the result as LiveData of
 * Resource through NetworkBoundResource. The request map starts from the fields of a fresh
 * BaseRequestBean, then gains the type entry before ApiManager sends it.
 */
package com.vellalor.doctorplus.ui.chatinquiry.ing

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.chatinquiry.wait.bean.ConsultationWaitListResponseData
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.util.BeanUtil

class ChatinquiryIngListRepository : BaseRepository() {
    fun fetchConsultationIngList(type: String): LiveData<Resource<ConsultationWaitListResponseData>> {
        return object :NetworkBoundResource<ConsultationWaitListResponseData,RealResponseBody<ConsultationWaitListResponseData>>(){
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<ConsultationWaitListResponseData>>> {
                val map = BeanUtil.beanToMap(BaseRequestBean())
                // The type entry is added after the base fields, so it replaces any type key that
                // BeanUtil already put into the map.
                map["type"] = type
                return ApiManager.doctorplusApi.fetchConsultationIngList(map)
            }

            /**
             * Both hooks are left empty, so this repository does no extra work on success or
             * failure. Any handling falls to observers of the returned LiveData.
             */
            override fun onFetchSuccess(item: ConsultationWaitListResponseData) {
            }

            override fun onFetchFailed() {
            }
        }.asLiveData()
    }
}

/*
 * Fetches a list of other consultations described by a ConsultationOtherListRequestBean and
 * returns LiveData of Resource through NetworkBoundResource. BeanUtil turns the bean's properties
 * into the request map, which is sent as is with nothing added.
 */
package com.vellalor.doctorplus.ui.chatinquiry.other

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

class ChatinquiryOtherListRepository : BaseRepository() {

    fun fetchConsultationOtherList(requestBean: ConsultationOtherListRequestBean): LiveData<Resource<ConsultationOtherListResponseData>> {
        return object: NetworkBoundResource<ConsultationOtherListResponseData, RealResponseBody<ConsultationOtherListResponseData>>(){
            /**
             * The lambda captures the requestBean reference, not a copy. beanToMap runs only when
             * createCall is invoked, so any change made to the bean before then is sent.
             */
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<ConsultationOtherListResponseData>>> {
                return ApiManager.doctorplusApi.fetchConsultationOtherList(
                    BeanUtil.beanToMap(requestBean)
                )
            }

            /**
             * Both overrides are empty, so any reaction to success or failure is left to observers
             * of the returned LiveData.
             */
            override fun onFetchSuccess(item: ConsultationOtherListResponseData) {
            }

            override fun onFetchFailed() {
            }

        }.asLiveData()
    }
}

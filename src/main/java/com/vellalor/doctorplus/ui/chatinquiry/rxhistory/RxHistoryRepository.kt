/*
 * Fetches one page of a patient's Rx history for the given FetchPatientRxHistoryRequestBean and
 * returns it as LiveData of Resource. BeanUtil flattens the bean into the query map, and the
 * success and failure hooks add nothing.
 */
package com.vellalor.doctorplus.ui.chatinquiry.rxhistory

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.bean.FetchPatientRxHistoryRequestBean
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.bean.PatientRxHistoryResponseData
import com.vellalor.doctorplus.util.BeanUtil

class RxHistoryRepository : BaseRepository() {

    fun fetchPatientRxHistory(requestBean: FetchPatientRxHistoryRequestBean): LiveData<Resource<PatientRxHistoryResponseData>> {
        return object : NetworkBoundResource<PatientRxHistoryResponseData, RealResponseBody<PatientRxHistoryResponseData>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<PatientRxHistoryResponseData>>> {
                // requestBean is read when createCall runs, not when fetchPatientRxHistory is
                // called. Edits to the same bean made in between are therefore included in the
                // request.
                return ApiManager.doctorplusApi.fetchPatientRxHistory(BeanUtil.beanToMap(requestBean))
            }

            override fun onFetchSuccess(item: PatientRxHistoryResponseData) {
            }

            override fun onFetchFailed() {
            }
        }.asLiveData()
    }

}

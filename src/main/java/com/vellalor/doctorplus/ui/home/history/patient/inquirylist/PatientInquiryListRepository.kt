/*
 * Builds the network request for one page of a patient's consultation records and exposes its
 * result as LiveData of Resource. The request bean is flattened to a map and handed to the API
 * call, and NetworkBoundResource wraps that call's response. The view model calls this once for
 * each page it requests.
 */
package com.vellalor.doctorplus.ui.home.history.patient.inquirylist

import androidx.lifecycle.LiveData

import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.history.patient.inquirylist.bean.FetchPatientConsultationRequestBean
import com.vellalor.doctorplus.ui.home.history.patient.inquirylist.bean.PatientConsultationResponseData
import com.vellalor.doctorplus.util.BeanUtil

class PatientInquiryListRepository : BaseRepository() {

    fun fetchPatientConsultation(requestBean: FetchPatientConsultationRequestBean): LiveData<Resource<PatientConsultationResponseData>> {
        return object : NetworkBoundResource<PatientConsultationResponseData, RealResponseBody<PatientConsultationResponseData>>() {
            /**
             * The bean is converted into a map of request parameters, so all its fields are sent
             * with the call, including the default page size.
             */
            override fun createCall() = ApiManager.doctorplusApi.fetchPatientConsultation(BeanUtil.beanToMap(requestBean))
            /**
             * No extra work is done here on success or on failure, so the caller sees only what
             * the Resource LiveData delivers.
             */
            override fun onFetchSuccess(item: PatientConsultationResponseData) {}

            override fun onFetchFailed() {}
        }.asLiveData()

    }

}

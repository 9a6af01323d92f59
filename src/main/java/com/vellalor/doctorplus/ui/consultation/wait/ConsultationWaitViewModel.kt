/*
 * Turns a trigger LiveData into the waiting-consultation list request. Setting any non-null value
 * on fetchWaitConsultation starts a new repository fetch, and waitConsultationListResponse then
 * emits that fetch's Resource updates.
 */
package com.vellalor.doctorplus.ui.consultation.wait

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.chatinquiry.wait.bean.ConsultationWaitListResponseData

class ConsultationWaitViewModel: BaseAndroidViewModel() {
    private val consultationWaitRepository by lazy { ConsultationWaitRepository() }

    val fetchWaitConsultation = MutableLiveData<Boolean>()

    /**
     * Because switchMap follows only the latest source, setting the trigger again drops the
     * earlier request's LiveData and observers see only the newest fetch; a null trigger yields
     * AbsentLiveData instead of a request.
     */
    val waitConsultationListResponse: LiveData<Resource<ConsultationWaitListResponseData>> = Transformations.switchMap(fetchWaitConsultation) { request ->
        if (request == null) {
            AbsentLiveData.create()
        } else {
            consultationWaitRepository.fetchConsultationWaitList()
        }
    }
}

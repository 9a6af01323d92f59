/*
 * Loads the list of ongoing consultations for the video inquiry screen when a trigger value is
 * set.
 */
package com.vellalor.doctorplus.ui.videoinquiry.ing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.chatinquiry.ing.ChatinquiryIngListRepository
import com.vellalor.doctorplus.ui.chatinquiry.wait.bean.ConsultationWaitListResponseData

class VideoinquiryIngListViewModel : BaseAndroidViewModel() {

    private val chatinquiryIngListRepository: ChatinquiryIngListRepository =
        ChatinquiryIngListRepository()

    val startFetchConsultationIngList = MutableLiveData<Boolean>()

    /**
     * switchMap drops the previous request's LiveData each time the trigger changes, so only the
     * latest fetch reaches observers.
     */
    val consultationIngListResponse: LiveData<Resource<ConsultationWaitListResponseData>> =
        Transformations.switchMap(startFetchConsultationIngList) {
            // A null trigger maps to a LiveData that never emits; any non-null value, true or
            // false, starts a fetch.
            if (it == null) {
                AbsentLiveData.create()
            } else {
                // Uses the chat inquiry repository and passes "2" to choose the list this screen
                // shows.
                chatinquiryIngListRepository.fetchConsultationIngList("2")
            }
        }

}

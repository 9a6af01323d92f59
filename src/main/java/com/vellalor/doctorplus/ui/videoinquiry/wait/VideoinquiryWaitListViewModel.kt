/*
 * Fetches the waiting consultation list on demand. Any non-null value posted to
 * startFetchConsultationWaitList starts a new repository request, and consultationWaitListResponse
 * switches to that request's result.
 */
package com.vellalor.doctorplus.ui.videoinquiry.wait

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.chatinquiry.wait.ChatinquiryWaitListRepository
import com.vellalor.doctorplus.ui.chatinquiry.wait.bean.ConsultationWaitListResponseData

class VideoinquiryWaitListViewModel : BaseAndroidViewModel() {
    private val chatinquiryListRepository = ChatinquiryWaitListRepository()
    /**
     * Only null versus non-null matters here, so posting false also triggers a fetch, and posting
     * the same value again refreshes the list.
     */
    val startFetchConsultationWaitList = MutableLiveData<Boolean>()
    val consultationWaitListResponse: LiveData<Resource<ConsultationWaitListResponseData>>

    init {
        consultationWaitListResponse = Transformations.switchMap(startFetchConsultationWaitList, {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                // Each trigger calls the repository afresh; switchMap drops the earlier request's
                // LiveData.
                chatinquiryListRepository.fetchConsultationWaitList("2")
            }
        })
    }
}

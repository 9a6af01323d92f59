/*
 * Turns a requested page number into a live result for the other-consultation list. Each value set
 * on fetchConsultationOtherListPageNum makes the switchMap below request that page, and
 * consultationOtherListResponse follows the newest request.
 */
package com.vellalor.doctorplus.ui.videoinquiry.other

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.chatinquiry.other.ChatinquiryOtherListRepository
import com.vellalor.doctorplus.ui.consultation.other.bean.ConsultationOtherListRequestBean
import com.vellalor.doctorplus.ui.consultation.other.bean.ConsultationOtherListResponseData

class VideoinquiryOtherListViewModel : BaseAndroidViewModel() {

    private val chatinquiryOtherListRepository = ChatinquiryOtherListRepository()
    val fetchConsultationOtherListPageNum = MutableLiveData<Long>()
    val consultationOtherListResponse: LiveData<Resource<ConsultationOtherListResponseData>>
    var nextPageNum: Long = 0


    init {
        // switchMap stops relaying the previous page's LiveData when a new number arrives, so a
        // late reply for an old page never reaches observers. A null page yields AbsentLiveData
        // with no request.
        consultationOtherListResponse = Transformations.switchMap(fetchConsultationOtherListPageNum, {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                // The page goes out as its decimal string (3L becomes "3"), together with the
                // fixed "2" that the wait list also sends.
                chatinquiryOtherListRepository.fetchConsultationOtherList(ConsultationOtherListRequestBean(it.toString(), "2"))
            }
        })
    }
}

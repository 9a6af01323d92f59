/*
 * Turns page-number requests into list responses. Posting to fetchConsultationBookListPageNum
 * makes switchMap start a repository fetch for that page and stop following the previous fetch's
 * LiveData.
 */
package com.vellalor.doctorplus.ui.videoinquiry.book

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.videoinquiry.book.bean.ConsultationBookListResponseData

class VideoinquiryBookListViewModel: BaseAndroidViewModel() {
    private val videoinquiryBookListRepository: VideoinquiryBookListRepository by lazy { VideoinquiryBookListRepository() }

    val fetchConsultationBookListPageNum = MutableLiveData<Int>();
    var nextPageNum : Int = 0
    /**
     * A null page number yields AbsentLiveData and sends no request; any non-null value starts a
     * new fetch, even if it equals the previous one.
     */
    val consultationBookListResponse : LiveData<Resource<ConsultationBookListResponseData>> = Transformations.switchMap(fetchConsultationBookListPageNum) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            videoinquiryBookListRepository.fetchConsultationBookList(it)
        }
    }
}

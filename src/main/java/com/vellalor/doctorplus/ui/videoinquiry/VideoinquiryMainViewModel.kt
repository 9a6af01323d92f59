/*
 * Loads the in-progress video inquiry list for the home screen by reusing
 * ChatinquiryIngListRepository. Posting any Boolean to startFetchConsultationIngList starts a
 * fetch, and its Resource results are exposed on consultationIngListResponse.
 */
package com.vellalor.doctorplus.ui.videoinquiry

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.chatinquiry.ing.ChatinquiryIngListRepository
import com.vellalor.doctorplus.ui.chatinquiry.wait.bean.ConsultationWaitListResponseData

/**
 *   主页视频问诊 VM
 */
class VideoinquiryMainViewModel : BaseAndroidViewModel() {

    private val chatinquiryIngListRepository = ChatinquiryIngListRepository()

    /**
     * 获取处理中视频问诊列表
     */
    val startFetchConsultationIngList = MutableLiveData<Boolean>()
    val consultationIngListResponse: LiveData<Resource<ConsultationWaitListResponseData>> =
        Transformations.switchMap(startFetchConsultationIngList) {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                chatinquiryIngListRepository.fetchConsultationIngList("2")
            }
        }
}

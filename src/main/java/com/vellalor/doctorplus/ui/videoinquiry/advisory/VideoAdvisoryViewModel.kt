/*
 * Holds the triggers and results for a video consultation screen: the screen posts to one of four
 * Boolean trigger LiveData, and each matching result LiveData uses switchMap to run one repository
 * request and forward its Resource stream. Only whether the trigger is null matters, so posting
 * false also starts a request, and each post replaces the previous request's source. orderId is
 * read when a trigger fires, so it must be set first. The Rx history request reads its ids from
 * the latest order detail value, so the order detail must be fetched and observed before that
 * trigger is posted.
 */
package com.vellalor.doctorplus.ui.videoinquiry.advisory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.chatinquiry.detail.ChatinquiryDetailRepository
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.OrderRequestBean
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.RxHistoryRepository
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.bean.FetchPatientRxHistoryRequestBean
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.bean.PatientRxHistoryResponseData
import com.vellalor.doctorplus.ui.videoinquiry.advisory.bean.TencentVideoSigResponseData
import com.vellalor.doctorplus.ui.videoinquiry.detail.VideoinquiryDetailRepository
import com.vellalor.doctorplus.ui.videoinquiry.detail.bean.OrderDetailResponseData

/**
 * @FunctionDescription:This is VideoAdvisoryViewModel.
 */
class VideoAdvisoryViewModel : BaseAndroidViewModel() {

    /**
     * Order the completion and detail requests act on; it stays 0 until the screen sets it.
     */
    var orderId = 0L

    private val videoAdvisoryRepository = VideoAdvisoryRepository()

    private val chatinquiryDetailRepository = ChatinquiryDetailRepository()

    private val videoinquiryDetailRepository = VideoinquiryDetailRepository()

    private val rxHistoryRepository = RxHistoryRepository()

    public val postCompleteOrder = MutableLiveData<Boolean>()
    public val startFetchTencentVideoSig = MutableLiveData<Boolean>()
    public val startFetchOrderDetail = MutableLiveData<Boolean>()
    public val fetchPatientRxHistory = MutableLiveData<Boolean>()


    /**
     * A null trigger maps to AbsentLiveData.create() instead of a request; switchMap only
     * subscribes to the request while this result has an active observer.
     */
    val tencentVideoSigResponse: LiveData<Resource<TencentVideoSigResponseData>> =
            Transformations.switchMap(startFetchTencentVideoSig) { isFetch ->
                if (isFetch == null) {
                    AbsentLiveData.create()
                } else {
                    videoAdvisoryRepository.fetchTencentVideoSig()
                }
            }

    val completeOrderResponse: LiveData<Resource<Any>> =
            Transformations.switchMap(postCompleteOrder) { isPost ->
                if (isPost == null) {
                    AbsentLiveData.create()
                } else {
                    // The id is sent as text, e.g. orderId 1024 becomes "1024".
                    chatinquiryDetailRepository.postCompleteOrder(OrderRequestBean(orderId.toString()))
                }
            }

    val orderDetailResponse: LiveData<Resource<OrderDetailResponseData>> =
            Transformations.switchMap(startFetchOrderDetail) { isTrigger ->
                if (isTrigger == null) {
                    AbsentLiveData.create()
                } else {
                    videoinquiryDetailRepository.fetchOrderDetails(orderId)
                }
            }

    val fetchPatientRxHistoryResponse: LiveData<Resource<PatientRxHistoryResponseData>> =
            Transformations.switchMap(fetchPatientRxHistory) { isTrigger ->
                if (isTrigger == null) {
                    AbsentLiveData.create()
                } else {
                    // Uses the order detail value present at trigger time; if that value or its
                    // order is still missing, the null ids become the text "null" through
                    // toString.
                    rxHistoryRepository.fetchPatientRxHistory(FetchPatientRxHistoryRequestBean(
                            orderDetailResponse.value?.data?.order?.patientId.toString(),
                            "1",
                            orderDetailResponse.value?.data?.order?.consultationId.toString()))
                }
            }


}

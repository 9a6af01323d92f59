/*
 * Drives the chat-inquiry detail screen by pairing each trigger LiveData with a response LiveData
 * through Transformations.switchMap. The screen sets a trigger, and the mapped response starts the
 * matching call in ChatinquiryDetailRepository, or in VideoinquiryDetailRepository for the order
 * detail. A null trigger yields AbsentLiveData instead of a call. The accept, complete and
 * order-detail calls read the mutable orderId at trigger time, so orderId must be assigned before
 * those triggers are set.
 */
package com.vellalor.doctorplus.ui.chatinquiry.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.CommentByIdResponseData
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.OrderRequestBean
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.PhrasesResponseData
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.PostCancelOrderRequestBean
import com.vellalor.doctorplus.ui.videoinquiry.detail.VideoinquiryDetailRepository
import com.vellalor.doctorplus.ui.videoinquiry.detail.bean.OrderDetailResponseData

class ChatinquiryDetailViewModel : BaseAndroidViewModel() {
    private val chatinquiryDetailRepository = ChatinquiryDetailRepository()
    private val videoinquiryDetailRepository = VideoinquiryDetailRepository()
    /**
     * Only a non-null value matters here: true and false both start the accept call. The order
     * sent comes from orderId, not from this value.
     */
    val postAcceptOrder = MutableLiveData<Boolean>()
    val postCompleteOrder = MutableLiveData<Boolean>()
    /**
     * The whole cancel request bean goes in here and is passed straight to the repository.
     */
    val postCancelOrderRequest = MutableLiveData<PostCancelOrderRequestBean>()
    val startFetchDoctorPhrase = MutableLiveData<Boolean>()
    val postAddPhrase = MutableLiveData<String>()
    val postDeletePhraseId = MutableLiveData<Long>()
    /**
     * Still 0 if a trigger fires before assignment, and it is then sent as "0".
     */
    var orderId: Long = 0
    val startFetchOrderDetail = MutableLiveData<Boolean>()
    val startFetchCommentId = MutableLiveData<Long>()


    /**
     * When a new trigger value arrives, switchMap stops forwarding the previous call's LiveData,
     * so observers see only the latest request. Setting the trigger again starts a new call,
     * because each repository call returns a new LiveData.
     */
    val acceptOrderResponse: LiveData<Resource<Any>> = Transformations.switchMap(postAcceptOrder) {
        when (it) {
            null -> AbsentLiveData.create()
            else -> chatinquiryDetailRepository.postAcceptOrder(OrderRequestBean(orderId.toString()))
        }
    }
    val completeOrderResponse: LiveData<Resource<Any>> = Transformations.switchMap(postCompleteOrder) {
        when (it) {
            null -> AbsentLiveData.create()
            else -> chatinquiryDetailRepository.postCompleteOrder(OrderRequestBean(orderId.toString()))
        }
    }
    val cancelOrderResponse: LiveData<Resource<Any>> = Transformations.switchMap(postCancelOrderRequest) {
        when (it) {
            null -> AbsentLiveData.create()
            else -> chatinquiryDetailRepository.postCancelOrder(it)
        }
    }
    val phrasesResponse: LiveData<Resource<PhrasesResponseData>> = Transformations.switchMap(startFetchDoctorPhrase) {
        when (it) {
            null -> AbsentLiveData.create()
            else -> chatinquiryDetailRepository.fetchDoctorPhrase()
        }
    }
    val addPhraseResponse: LiveData<Resource<Any>> = Transformations.switchMap(postAddPhrase) {
        when (it) {
            null -> AbsentLiveData.create()
            else -> chatinquiryDetailRepository.postAddPhrases(it)
        }
    }
    val deletePhraseResponse: LiveData<Resource<Any>> = Transformations.switchMap(postDeletePhraseId) {
        when (it) {
            null -> AbsentLiveData.create()
            else -> chatinquiryDetailRepository.postDeletePhrases(it)
        }
    }
    /**
     * The order detail is fetched through the video-inquiry repository and keyed by orderId, not
     * by the trigger value.
     */
    val orderDetailResponse: LiveData<Resource<OrderDetailResponseData>> = Transformations.switchMap(startFetchOrderDetail) {
        when (it) {
            null -> AbsentLiveData.create()
            else -> videoinquiryDetailRepository.fetchOrderDetails(orderId)
        }
    }
    /**
     * Here the trigger value itself is the consultation id passed to fetchCommentById.
     */
    val commentByIdResponse: LiveData<Resource<CommentByIdResponseData>> = Transformations.switchMap(startFetchCommentId) {
        when (it) {
            null -> AbsentLiveData.create()
            else -> chatinquiryDetailRepository.fetchCommentById(it)
        }
    }
}

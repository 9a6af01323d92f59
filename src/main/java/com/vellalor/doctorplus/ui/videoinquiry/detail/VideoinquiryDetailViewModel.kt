/*
 * Drives the video inquiry detail screen through three trigger LiveData fields, each of which
 * switchMap turns into a request. Detail loading uses this package's repository, while accepting
 * and cancelling reuse the chat inquiry repository. The orderId field must be set before the
 * detail or accept trigger is posted, because those requests read it when they fire rather than
 * taking it from the posted value.
 */
package com.vellalor.doctorplus.ui.videoinquiry.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.chatinquiry.detail.ChatinquiryDetailRepository
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.OrderRequestBean
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.PostCancelOrderRequestBean
import com.vellalor.doctorplus.ui.videoinquiry.detail.bean.OrderDetailResponseData

class VideoinquiryDetailViewModel(): BaseAndroidViewModel() {


    private val videoinquiryDetailRepository = VideoinquiryDetailRepository()
    private val chatinquiryDetailRepository = ChatinquiryDetailRepository()

    val startFetchOrderDetail = MutableLiveData<Boolean>()
    var orderId: Long = 0
    //获取问诊详情
    val orderDetailResponse: LiveData<Resource<OrderDetailResponseData>> = Transformations.switchMap(startFetchOrderDetail) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            videoinquiryDetailRepository.fetchOrderDetails(orderId)
        }
    }

    val postAcceptOrder = MutableLiveData<Boolean>()
    val acceptOrderResponse: LiveData<Resource<Any>> = Transformations.switchMap(postAcceptOrder) {
        if (it == null) {
            AbsentLiveData.create()

        } else {
            chatinquiryDetailRepository.postAcceptOrder(OrderRequestBean(orderId.toString()))
        }
    }

    /**
     * 取消订单
     */
    val postCancelOrderRequest = MutableLiveData<PostCancelOrderRequestBean>()
    /**
     * Unlike the other two triggers, the cancel request carries its own bean, so it does not
     * depend on orderId.
     */
    val cancelOrderResponse : LiveData<Resource<Any>> = Transformations.switchMap(postCancelOrderRequest) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            chatinquiryDetailRepository.postCancelOrder(it);
        }
    }

}

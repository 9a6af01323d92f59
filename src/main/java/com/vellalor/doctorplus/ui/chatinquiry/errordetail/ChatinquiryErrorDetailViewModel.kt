/*
 * Loads one order's details through VideoinquiryDetailRepository whenever startFetchOrderDetail
 * receives a value, and exposes the result as orderDetailResponse.
 */
package com.vellalor.doctorplus.ui.chatinquiry.errordetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.videoinquiry.detail.VideoinquiryDetailRepository
import com.vellalor.doctorplus.ui.videoinquiry.detail.bean.OrderDetailResponseData

class ChatinquiryErrorDetailViewModel : BaseAndroidViewModel() {

    private val videoinquiryDetailRepository = VideoinquiryDetailRepository()

    val startFetchOrderDetail = MutableLiveData<Boolean>()
    var orderId: Long = 0
    /**
     * switchMap reads orderId at the moment a value arrives, so set orderId first. Each non-null
     * post starts a new fetch and drops the previous one, and posting null yields AbsentLiveData
     * instead.
     */
    val orderDetailResponse: LiveData<Resource<OrderDetailResponseData>> = Transformations.switchMap(startFetchOrderDetail) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            videoinquiryDetailRepository.fetchOrderDetails(orderId)
        }
    }


}

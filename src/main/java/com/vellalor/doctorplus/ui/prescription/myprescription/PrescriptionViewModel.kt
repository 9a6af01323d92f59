/*
 * Serves the prescription screens with three request pipelines: a searched, paged prescription
 * list, one prescription's detail, and one order's detail. Each pipeline is a switchMap over a
 * trigger LiveData. Setting a value on a trigger starts a new request, and the response LiveData
 * follows only the latest one. The list and order requests read the mutable properties when the
 * trigger fires, not the trigger value. So set appStrQuery, nextPageNum or orderId before posting.
 */
package com.vellalor.doctorplus.ui.prescription.myprescription

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.prescription.bean.GetMyPrescriptionDetailRequestBean
import com.vellalor.doctorplus.ui.prescription.bean.GetMyPrescriptionListRequestBean
import com.vellalor.doctorplus.ui.prescription.data.MyPrescriptionDetailResponseData
import com.vellalor.doctorplus.ui.prescription.data.MyPrescriptionListResponseData
import com.vellalor.doctorplus.ui.videoinquiry.detail.VideoinquiryDetailRepository
import com.vellalor.doctorplus.ui.videoinquiry.detail.bean.OrderDetailResponseData

class PrescriptionViewModel : BaseAndroidViewModel() {

    private val myPrescriptionRepository: PrescriptionRepository by lazy { PrescriptionRepository() }
    private val videoinquiryDetailRepository: VideoinquiryDetailRepository by lazy { VideoinquiryDetailRepository() }

    //搜索字段
    var appStrQuery: String = ""
    /**
     * Read when the list trigger fires and sent as a string, e.g. 2 becomes "2".
     */
    var nextPageNum: Long = 0
    var orderId: Long = 0

    /**
     * Only null versus non-null matters here; true and false both start a list request.
     */
    val startGetPrescriptionList = MutableLiveData<Boolean>()
    /**
     * The posted id itself is the detail key, sent as a string, e.g. 123 becomes "123".
     */
    val startGetPrescriptionDetail = MutableLiveData<Long>()
    val startFetchOrderDetail = MutableLiveData<Boolean>()

    val prescriptionListResponse: LiveData<Resource<MyPrescriptionListResponseData>> = Transformations.switchMap(startGetPrescriptionList) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            myPrescriptionRepository.getMyPrescriptionList(
                GetMyPrescriptionListRequestBean(
                    appStrQuery,
                    nextPageNum.toString()
                )
            )
        }
    }

    val prescriptionDetailResponse: LiveData<Resource<MyPrescriptionDetailResponseData>> =
        Transformations.switchMap(startGetPrescriptionDetail) {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                myPrescriptionRepository.getMyPrescriptionDetail(
                    GetMyPrescriptionDetailRequestBean(it.toString())
                )
            }
        }

    val orderDetailResponse: LiveData<Resource<OrderDetailResponseData>> =
        Transformations.switchMap(startFetchOrderDetail) {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                // orderId is read at the moment the trigger fires, so a later change has no effect
                // until the next post.
                videoinquiryDetailRepository.fetchOrderDetails(orderId)
            }
        }
}

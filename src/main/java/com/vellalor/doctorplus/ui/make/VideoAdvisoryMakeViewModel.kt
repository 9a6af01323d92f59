/*
 * Backs the video advisory make screen with five request/response pairs. The screen posts a value
 * into a MutableLiveData trigger and observes the LiveData that Transformations.switchMap builds
 * from it. For each non-null trigger value, switchMap calls VideoAdvisoryRepository or
 * VideoinquiryDetailRepository, and a newer trigger value switches the output to the newer
 * request. Only the order detail pair reads the shared orderId field instead of its trigger value,
 * so that field must be set before that trigger is posted.
 */
package com.vellalor.doctorplus.ui.make

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.make.bean.DocdescTemplateResponseData
import com.vellalor.doctorplus.ui.make.bean.FetchRecreateInfoRequestBean
import com.vellalor.doctorplus.ui.make.bean.RecreateInfoResponseData
import com.vellalor.doctorplus.ui.prescription.data.PatientInfoResponseData
import com.vellalor.doctorplus.ui.videoinquiry.advisory.VideoAdvisoryRepository
import com.vellalor.doctorplus.ui.videoinquiry.advisory.bean.PrescriptionGoodsResponseData
import com.vellalor.doctorplus.ui.videoinquiry.detail.VideoinquiryDetailRepository
import com.vellalor.doctorplus.ui.videoinquiry.detail.bean.OrderDetailResponseData

class VideoAdvisoryMakeViewModel : BaseAndroidViewModel() {
    private val videoAdvisoryRepository: VideoAdvisoryRepository = VideoAdvisoryRepository()

    private val videoinquiryDetailRepository: VideoinquiryDetailRepository = VideoinquiryDetailRepository()

    /**
     * Only orderDetailResponse reads this, at the moment its trigger fires. It stays 0 until the
     * screen assigns it, in which case fetchOrderDetails(0) is called.
     */
    var orderId:Long = 0

    /***获取视频问诊患者详细信息 开始 **/
    val startFetchPatientInfo : MutableLiveData<Long> = MutableLiveData()

    /**
     * Posting an order id, for example 42, makes switchMap call fetchPatientInfo(42). Posting null
     * swaps in AbsentLiveData.create() and makes no request.
     */
    val patientInfoResponse: LiveData<Resource<PatientInfoResponseData>> =
            Transformations.switchMap(startFetchPatientInfo) { orderId ->
                if (orderId == null)
                    AbsentLiveData.create()
                else
                    videoAdvisoryRepository.fetchPatientInfo(orderId)
            }

    /***拉取订单详情 开始 **/
    val startFetchOrderDetail : MutableLiveData<Boolean> = MutableLiveData()

    val orderDetailResponse: LiveData<Resource<OrderDetailResponseData>> =
            Transformations.switchMap(startFetchOrderDetail) {
                // Apart from the null check, the Boolean is ignored, so even false refetches using
                // whatever orderId holds at that moment. For example, setting orderId = 7 and then
                // posting true fetches order 7.
                if (it == null)
                    AbsentLiveData.create()
                else
                    videoinquiryDetailRepository.fetchOrderDetails(orderId)
            }

    val startFetchPrescriptionGoods : MutableLiveData<Long> = MutableLiveData()
   /**
    * This pair is keyed by the posted order id rather than the orderId field, so it can target a
    * different order than orderDetailResponse.
    */
   val prescriptionGoods: LiveData<Resource<PrescriptionGoodsResponseData>> =
            Transformations.switchMap(startFetchPrescriptionGoods) { orderId ->
                if (orderId == null){
                    AbsentLiveData.create()
                }else
                    videoinquiryDetailRepository.fetchPrescriptionGoods(orderId)
            }

    /***获取医生建议信息  **/
    val startFetchDocdescTemplate : MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Any non-null Boolean, true or false, starts a fetchDocdescTemplate call, which takes no
     * arguments.
     */
    val docdescTemplateResponse: LiveData<Resource<DocdescTemplateResponseData>> =
            Transformations.switchMap(startFetchDocdescTemplate) { isTrue ->
                if (isTrue == null)
                    AbsentLiveData.create()
                else
                    videoAdvisoryRepository.fetchDocdescTemplate()
            }


    /***复购处方 开始 **/
    val fetchRecreateInfo : MutableLiveData<FetchRecreateInfoRequestBean> = MutableLiveData()

    /**
     * The posted request bean is passed as-is to fetchRecreateInfo, and null yields
     * AbsentLiveData.create().
     */
    val recreateInfoResponse: LiveData<Resource<RecreateInfoResponseData>> =
            Transformations.switchMap(fetchRecreateInfo) { requestBean ->
                if (requestBean != null)
                    videoAdvisoryRepository.fetchRecreateInfo(requestBean)
                else
                    AbsentLiveData.create()
            }



}

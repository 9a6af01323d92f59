/*
 * Fetches data for the video advisory screen: a Tencent video signature, patient information for
 * an order, doctor's-advice templates and recreate info. Each method builds its own anonymous
 * NetworkBoundResource. Its createCall converts a request bean into a map with BeanUtil.beanToMap
 * and calls the matching doctorplusApi endpoint, and asLiveData() returns the stream of Resource
 * updates. The repository holds no fields and the methods share no state, so they can be called in
 * any order. Each call produces an independent LiveData.
 */
package com.vellalor.doctorplus.ui.videoinquiry.advisory

import androidx.lifecycle.LiveData

import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.OrderRequestBean
import com.vellalor.doctorplus.ui.make.bean.DocdescTemplateResponseData
import com.vellalor.doctorplus.ui.make.bean.FetchRecreateInfoRequestBean
import com.vellalor.doctorplus.ui.make.bean.RecreateInfoResponseData
import com.vellalor.doctorplus.ui.prescription.data.PatientInfoResponseData
import com.vellalor.doctorplus.ui.videoinquiry.advisory.bean.TencentVideoSigResponseData
import com.vellalor.doctorplus.util.BeanUtil

class VideoAdvisoryRepository:BaseRepository() {
    /**
     * 获取腾讯视频签名
     */
    fun fetchTencentVideoSig(): LiveData<Resource<TencentVideoSigResponseData>> {
        return object :
            NetworkBoundResource<TencentVideoSigResponseData, RealResponseBody<TencentVideoSigResponseData>>() {
            override fun onFetchSuccess(item: TencentVideoSigResponseData) {

            }

            override fun onFetchFailed() {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<TencentVideoSigResponseData>>> {
                // The request carries only what a bare BaseRequestBean contributes; no caller data
                // is added for this call.
                return ApiManager.doctorplusApi
                        .fetchTencentVideoSig(BeanUtil.beanToMap(BaseRequestBean()))
            }

        }.asLiveData()
    }

    /**
     * 获取患者信息
     */
    fun fetchPatientInfo(orderId: Long): LiveData<Resource<PatientInfoResponseData>> {
        // The Long orderId has to become a String because OrderRequestBean is built from one here.
        return object :
            NetworkBoundResource<PatientInfoResponseData, RealResponseBody<PatientInfoResponseData>>() {
            override fun onFetchSuccess(item: PatientInfoResponseData) {

            }

            override fun onFetchFailed() {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<PatientInfoResponseData>>> {
                // orderId is sent as its decimal string, so 1024L becomes "1024" inside
                // OrderRequestBean before the bean is mapped.
                return ApiManager.doctorplusApi
                        .fetchPatientInfo(BeanUtil.beanToMap(OrderRequestBean(orderId.toString())))
            }

        }.asLiveData()
    }

    /**
     * 获取医嘱模板
     */
    fun fetchDocdescTemplate(): LiveData<Resource<DocdescTemplateResponseData>> {
        return object :
            NetworkBoundResource<DocdescTemplateResponseData, RealResponseBody<DocdescTemplateResponseData>>() {
            override fun onFetchSuccess(item: DocdescTemplateResponseData) {

            }

            override fun onFetchFailed() {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<DocdescTemplateResponseData>>> {
                // Like the signature call, this sends only a bare BaseRequestBean, so the method
                // takes no arguments from its caller.
                return ApiManager.doctorplusApi
                        .fetchDocdescTemplate(BeanUtil.beanToMap(BaseRequestBean()))
            }

        }.asLiveData()
    }

    /**
     * 获取重开信息
     */
    fun fetchRecreateInfo(requestBean: FetchRecreateInfoRequestBean): LiveData<Resource<RecreateInfoResponseData>> {
        return object :
            NetworkBoundResource<RecreateInfoResponseData, RealResponseBody<RecreateInfoResponseData>>() {
            override fun onFetchSuccess(item: RecreateInfoResponseData) {

            }

            override fun onFetchFailed() {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<RecreateInfoResponseData>>> {
                // The caller's bean is passed through with no change apart from the map
                // conversion.
                return ApiManager.doctorplusApi.fetchRecreateInfo(BeanUtil.beanToMap(requestBean))
            }

        }.asLiveData()
    }
}

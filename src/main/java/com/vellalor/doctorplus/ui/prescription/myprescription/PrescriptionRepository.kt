/*
 * Builds the network requests behind the prescription list and prescription detail. Each method
 * wraps one doctorplusApi call in an anonymous NetworkBoundResource and turns the request bean
 * into a map with BeanUtil.beanToMap. It returns the resulting LiveData of Resource for the caller
 * to observe. The success and failure hooks are left empty, so nothing is stored here and results
 * flow only through the returned LiveData.
 */
package com.vellalor.doctorplus.ui.prescription.myprescription

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.prescription.bean.GetMyPrescriptionDetailRequestBean
import com.vellalor.doctorplus.ui.prescription.bean.GetMyPrescriptionListRequestBean
import com.vellalor.doctorplus.ui.prescription.data.MyPrescriptionDetailResponseData
import com.vellalor.doctorplus.ui.prescription.data.MyPrescriptionListResponseData
import com.vellalor.doctorplus.util.BeanUtil

class PrescriptionRepository : BaseRepository() {

    /**
     * A new NetworkBoundResource is built on every call, so each call yields a separate LiveData.
     */
    fun getMyPrescriptionList(listRequestBean:GetMyPrescriptionListRequestBean): LiveData<Resource<MyPrescriptionListResponseData>>{
        return object :NetworkBoundResource<MyPrescriptionListResponseData,RealResponseBody<MyPrescriptionListResponseData>>(){
            override fun onFetchSuccess(item: MyPrescriptionListResponseData) {
                //do nothing
            }

            override fun onFetchFailed() {
                //do nothing
            }

            /**
             * The bean's fields become the request's parameter map, built at the point the
             * resource calls createCall.
             */
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<MyPrescriptionListResponseData>>> {
                return ApiManager.doctorplusApi.fetchMYPrescriptionList(BeanUtil.beanToMap(listRequestBean))
            }
        }.asLiveData()
    }

    /**
     * Follows the same pattern as the list request, but fetches a single prescription's detail.
     */
    fun getMyPrescriptionDetail(requestBean:GetMyPrescriptionDetailRequestBean): LiveData<Resource<MyPrescriptionDetailResponseData>>{
        return object :NetworkBoundResource<MyPrescriptionDetailResponseData,RealResponseBody<MyPrescriptionDetailResponseData>>(){
            override fun onFetchSuccess(item: MyPrescriptionDetailResponseData) {
            }

            override fun onFetchFailed() {
            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<MyPrescriptionDetailResponseData>>> {
                return ApiManager.doctorplusApi.fetchMYPrescriptionDetail(BeanUtil.beanToMap(requestBean))
            }
        }.asLiveData()
    }
}

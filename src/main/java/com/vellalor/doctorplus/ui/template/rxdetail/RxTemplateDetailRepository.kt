/*
 * Fetches one prescription template's detail by wrapping a network call in NetworkBoundResource
 * and exposing the result as LiveData of Resource. BeanUtil.beanToMap flattens the request bean
 * into a map, and that map is passed to the doctorplus API.
 */
package com.vellalor.doctorplus.ui.template.rxdetail

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateDetailRequest
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateDetailResponseData
import com.vellalor.doctorplus.util.BeanUtil

class RxTemplateDetailRepository:BaseRepository() {

    /**
     * Each call builds a fresh NetworkBoundResource around requestBean, so two calls give two
     * independent LiveData sources.
     */
    fun fetchRxTemplateDetail(requestBean: RxTemplateDetailRequest): LiveData<Resource<RxTemplateDetailResponseData>> {

        return object : NetworkBoundResource<RxTemplateDetailResponseData, RealResponseBody<RxTemplateDetailResponseData>>() {
            /**
             * Neither fetch callback does anything here, so a failure or a success is seen only
             * through the returned Resource.
             */
            override fun onFetchFailed() {
            }

            override fun onFetchSuccess(item: RxTemplateDetailResponseData) {
            }

            override fun createCall(): LiveData<com.vellalor.doctorplus.network.vo.ApiResponse<RealResponseBody<RxTemplateDetailResponseData>>> {
                return ApiManager.getDoctorplusApi().fetchRxTemplateDetail(BeanUtil.beanToMap(requestBean))
            }
        }.asLiveData()
    }
}

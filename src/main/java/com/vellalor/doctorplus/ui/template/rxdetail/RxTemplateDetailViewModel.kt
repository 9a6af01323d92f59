/*
 * Turns each RxTemplateDetailRequest set on rxTemplateDetailRequest into a repository fetch and
 * exposes the result as rxTemplateDetailResponse. switchMap drops the previous source whenever a
 * new request arrives.
 */
package com.vellalor.doctorplus.ui.template.rxdetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateDetailRequest
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateDetailResponseData

class RxTemplateDetailViewModel : BaseAndroidViewModel(){



    /**
     * Built on first use, which is the first non-null request.
     */
    private val rxTemplateDetailRepository:RxTemplateDetailRepository by lazy { RxTemplateDetailRepository() }

    val rxTemplateDetailRequest = MutableLiveData<RxTemplateDetailRequest>()

    val rxTemplateDetailResponse:LiveData<Resource<RxTemplateDetailResponseData>> =
        Transformations.switchMap(rxTemplateDetailRequest){request ->
            if (request == null) {
                // A null request gives AbsentLiveData, so no network call is made.
                AbsentLiveData.create()
            } else {
                rxTemplateDetailRepository.fetchRxTemplateDetail(request)
            }
        }



}

/*
 * Drives two request/response pairs, one for the paged template list and one for a single
 * template's detail. A view posts a bean into one of the request MutableLiveData fields, and
 * switchMap turns each new value into a repository call whose Resource stream becomes the matching
 * response. A newer request replaces the stream of the older one, so observers see only the latest
 * call. nextPageNum carries the paging position between a loaded page and the next load-more
 * request.
 */
package com.vellalor.doctorplus.ui.template.rx

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.template.rx.bean.RxTemplateRequest
import com.vellalor.doctorplus.ui.template.rx.bean.RxTemplateResponseData
import com.vellalor.doctorplus.ui.template.rxdetail.RxTemplateDetailRepository
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateDetailRequest
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateDetailResponseData

class PrescriptionTemplateViewModel : BaseAndroidViewModel() {

    /**
     * Created lazily, so neither repository is built until its response is first observed with a
     * request.
     */
    private val prescriptionTemplateRepository by lazy { PrescriptionTemplateRepository() }

    private val rxTemplateDetailRepository by lazy { RxTemplateDetailRepository() }

    val fetchRxTemplateRequest = MutableLiveData<RxTemplateRequest>()

    val rxTemplateDetailRequest = MutableLiveData<RxTemplateDetailRequest>()

    /**
     * Written by the view after each successful page and read back when the next page is
     * requested.
     */
    var nextPageNum: Int = 0

    val fetchRxTemplateResponse: LiveData<Resource<RxTemplateResponseData>> = Transformations.switchMap(fetchRxTemplateRequest) {
        // A null request switches to AbsentLiveData instead of calling the repository, which
        // detaches observers from any earlier call.
        if (it == null) AbsentLiveData.create()
        else prescriptionTemplateRepository.fetchRxTemplate(it)
    }

    val rxTemplateDetailResponse: LiveData<Resource<RxTemplateDetailResponseData>> = Transformations.switchMap(rxTemplateDetailRequest) {
        if (it == null) AbsentLiveData.create()
        else rxTemplateDetailRepository.fetchRxTemplateDetail(it)
    }

}

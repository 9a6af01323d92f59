/*
 * Holds the paging state for the template list and turns two input LiveData into request results.
 * Each new fetchRxTemplateRequest or deleteRxTemplateId value starts a new repository call through
 * switchMap, which drops the previous source, so observers see only the latest call. A null input
 * maps to AbsentLiveData instead of a request.
 */
package com.vellalor.doctorplus.ui.home.mine.template.rx.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.template.rx.PrescriptionTemplateRepository
import com.vellalor.doctorplus.ui.template.rx.bean.RxTemplateRequest
import com.vellalor.doctorplus.ui.template.rx.bean.RxTemplateResponseData

class ShowRxTemplateChildViewModel : BaseAndroidViewModel() {
    /**
     * Starts at 0 and is written by the fragment after each successful page, as the page number
     * plus one.
     */
    var nextPageNum: Int = 0
    /**
     * Both repositories are created lazily, on the first request that needs them.
     */
    private val prescriptionTemplateRepository by lazy { PrescriptionTemplateRepository() }
    private val showRxTemplateChildRepository by lazy { ShowRxTemplateChildRepository() }

    val fetchRxTemplateRequest = MutableLiveData<RxTemplateRequest>()
    val fetchRxTemplateResponse: LiveData<Resource<RxTemplateResponseData>> = Transformations.switchMap(fetchRxTemplateRequest) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            prescriptionTemplateRepository.fetchRxTemplate(it)
        }
    }

    val deleteRxTemplateId = MutableLiveData<Long>()
    val postDeleteRxTemplateResponse: LiveData<Resource<Any>> = Transformations.switchMap(deleteRxTemplateId) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            showRxTemplateChildRepository.postDeleteRxTemplate(it)
        }
    }
}

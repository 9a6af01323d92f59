/*
 * Supplies the data for the special-template screen. Setting a SpecialTemplateRequestBean on
 * fetchSpecialTemplateRequest starts a repository fetch, and its Resource results appear on
 * fetchSpecialTemplateResponse.
 */
package com.vellalor.doctorplus.ui.template.special

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.template.drug.bean.DrugTemplateResponseData
import com.vellalor.doctorplus.ui.template.special.bean.SpecialTemplateRequestBean

class SpecialTemplateViewModel:BaseAndroidViewModel() {

    private val specialTemplateRepository by lazy { SpecialTemplateRepository() }

    val fetchSpecialTemplateRequest = MutableLiveData<SpecialTemplateRequestBean>()
    /**
     * switchMap runs on every posted bean, even one equal to the last, and drops the previous
     * fetch's LiveData. A null bean yields an absent source instead of a request.
     */
    val fetchSpecialTemplateResponse: LiveData<Resource<DrugTemplateResponseData>> =
        Transformations.switchMap(fetchSpecialTemplateRequest) { bean ->
            if (bean == null) {
                AbsentLiveData.create()
            } else {
                specialTemplateRepository.fetchSpecialDrugs(bean)
            }
        }

    /**
     * Paging counter that starts at 1; nothing in this class reads or advances it.
     */
    var nextPageNum: Int = 1
}

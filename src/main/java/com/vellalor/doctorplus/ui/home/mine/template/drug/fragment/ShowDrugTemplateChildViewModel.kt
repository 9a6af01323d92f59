/*
 * Turns three request LiveData fields into three response streams: posting a value to a request
 * field makes its switchMap call the matching repository, and the screen observes the response
 * field. A null request returns AbsentLiveData.create() instead of calling a repository.
 * nextPageNum is only stored here, since nothing in this class reads or changes it.
 */
package com.vellalor.doctorplus.ui.home.mine.template.drug.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.mine.template.drug.fragment.bean.AddDrugTemplateRequestBean
import com.vellalor.doctorplus.ui.template.drug.DrugTemplateRepository
import com.vellalor.doctorplus.ui.template.drug.bean.DrugTemplateRequset
import com.vellalor.doctorplus.ui.template.drug.bean.DrugTemplateResponseData

class ShowDrugTemplateChildViewModel : BaseAndroidViewModel() {
    //拉取下一页的page num
    var nextPageNum:Int = 0
    /**
     * Both repositories are built on first use, so a screen that never deletes or adds never
     * creates a ShowDrugTemplateChildRepository.
     */
    private val drugTemplateRepository by lazy { DrugTemplateRepository() }
    private val showDrugTemplateChildRepository by lazy { ShowDrugTemplateChildRepository() }
    val fetchDrugTemplateRequest = MutableLiveData<DrugTemplateRequset>()
    val postDeleteDrugCode = MutableLiveData<String>()
    val addDrugTemplateRequest = MutableLiveData<AddDrugTemplateRequestBean>()
    /**
     * switchMap drops the previous repository source when a new request arrives, so only the
     * latest fetch's result reaches observers.
     */
    val fetchDrugTemplateResponse = Transformations.switchMap(fetchDrugTemplateRequest) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            drugTemplateRepository.fetchDrugTemplate(it)
        }
    }
    val postDeleteDrugResponse = Transformations.switchMap(postDeleteDrugCode) { drugCode ->
        if (drugCode == null) AbsentLiveData.create()
        else showDrugTemplateChildRepository.postDeleteDrugTemplate(drugCode)
    }

    val postAddDrugResponse = Transformations.switchMap(addDrugTemplateRequest) { addDrugTemplateRequest ->
        if (addDrugTemplateRequest == null) AbsentLiveData.create()
        else showDrugTemplateChildRepository.postAddDrugTemplate(addDrugTemplateRequest)
    }
}

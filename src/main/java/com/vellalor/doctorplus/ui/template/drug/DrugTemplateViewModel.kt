/*
 * Turns drug template requests into results. Posting a DrugTemplateRequset to
 * fetchDrugTemplateRequest makes switchMap start a repository fetch, and fetchDrugTemplateResponse
 * then emits that fetch's Resource states to observers.
 */
package com.vellalor.doctorplus.ui.template.drug

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.template.drug.bean.DrugTemplateRequset
import com.vellalor.doctorplus.ui.template.drug.bean.DrugTemplateResponseData

class DrugTemplateViewModel : BaseAndroidViewModel(){

    /**
     * Page counter that this class neither reads nor changes; callers keep it up to date.
     */
    var nextPageNum=0


    /**
     * The repository is built on the first fetch, not when the view model is created.
     */
    private val drugTemplateRepository: DrugTemplateRepository by lazy {
        DrugTemplateRepository()
    }


    /**
     * 获取常用药物模版
     */
    val fetchDrugTemplateRequest=MutableLiveData<DrugTemplateRequset>()
    /**
     * switchMap drops the previous request's LiveData when a new request is posted, so observers
     * only see the latest fetch. A null request maps to AbsentLiveData and makes no network call.
     */
    val fetchDrugTemplateResponse: LiveData<Resource<DrugTemplateResponseData>> = Transformations.switchMap(fetchDrugTemplateRequest) { requset ->
        if(null == requset)
            AbsentLiveData.create()
        else
            drugTemplateRepository.fetchDrugTemplate(requset)
    }

}

/*
 * Holds the state of the prescription template editing screen and turns each request value into
 * LiveData of a network result. Three MutableLiveData triggers feed Transformations.switchMap. The
 * detail request fetches an existing template, addDrugList posts a new one, and reeditDrugList
 * re-edits one. rxName, isChinese and rxId are read only when a drug list is emitted, so they must
 * be set before that list is posted.
 */
package com.vellalor.doctorplus.ui.home.mine.template.rx.edit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.template.rxdetail.RxTemplateDetailRepository
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateDetailRequest
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateDetailResponseData
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateGoodBean

/** 编辑处方模板ViewModel */
class EditRxTemplateViewModel : BaseAndroidViewModel() {

    /**
     * Created lazily, so the repository exists only once an add or re-edit is first triggered.
     */
    private val editRxTemplateRepository by lazy { EditRxTemplateRepository() }

    /**
     * Used only by the detail lookup, so screens that never load an existing template never create
     * it.
     */
    private val rxTemplateDetailRepository by lazy { RxTemplateDetailRepository() }

    // 模板名称
    var rxName: String = ""

    // 是否中成药
    var isChinese: Boolean = false

    // 模板id，编辑时存在
    var rxId: Long = 0L

    // request
    val rxTemplateDetailRequest: MutableLiveData<RxTemplateDetailRequest> = MutableLiveData()
    // 添加模板，包含所有的药品
    val addDrugList: MutableLiveData<List<RxTemplateGoodBean>> = MutableLiveData()
    /** 重新编辑模板 */
    val reeditDrugList: MutableLiveData<List<RxTemplateGoodBean>> = MutableLiveData()

    // response
    /** 获取处方模板详情 */
    val rxTemplateDetailResponse: LiveData<Resource<RxTemplateDetailResponseData>> =
        Transformations.switchMap(rxTemplateDetailRequest) {
            // A null request maps to AbsentLiveData instead of a fetch; each new value starts a
            // fresh fetch, and switchMap stops observing the previous one.
            if (it == null) {
                AbsentLiveData.create()
            } else {
                rxTemplateDetailRepository.fetchRxTemplateDetail(it)
            }
        }

    /** 添加处方模板 */
    val postAddRxTemplateResponse: LiveData<Resource<Any>> =
        Transformations.switchMap(addDrugList) {
            // A null list means nothing is posted, which lets the screen clear the trigger without
            // sending a request.
            if (it == null) {
                AbsentLiveData.create()
            } else {
                // isChinese and rxName are read when the list is emitted, not when the ViewModel
                // is built, so later changes to them affect the next post.
                editRxTemplateRepository.postAddRxTemplate(
                    isChinese = isChinese,
                    rxName = rxName,
                    drugList = it
                )
            }
        }

    /** 重新编辑处方模板 */
    val postReeditRxTemplateResponse: LiveData<Resource<Any>> =
        Transformations.switchMap(reeditDrugList) {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                // rxId stays 0 unless it is set, so it should hold the loaded template's id before
                // reeditDrugList is posted.
                editRxTemplateRepository.reeditRxTemplate(
                    rxId = rxId,
                    rxName = rxName,
                    drugList = it
                )
            }
        }
}

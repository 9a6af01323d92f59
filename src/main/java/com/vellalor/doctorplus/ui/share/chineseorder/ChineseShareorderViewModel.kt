/*
 * Drives the Chinese prescription share screen through two trigger LiveData, each mapped by
 * switchMap to a repository request. Setting startFetchDocdescTemplate loads a doctor description
 * template through VideoAdvisoryRepository. Setting postChineseList sends the share order through
 * ChineseShareorderRepository, using createShraeRxDefaultBean. A null trigger yields
 * AbsentLiveData instead of a request.
 */
package com.vellalor.doctorplus.ui.share.chineseorder

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.make.bean.DocdescTemplateResponseData
import com.vellalor.doctorplus.ui.prescription.data.ChineseMedicine
import com.vellalor.doctorplus.ui.share.bean.CreateShraeRxDefaultBean
import com.vellalor.doctorplus.ui.share.bean.ShareorderResponseData
import com.vellalor.doctorplus.ui.videoinquiry.advisory.VideoAdvisoryRepository

class ChineseShareorderViewModel : BaseAndroidViewModel() {

    /**
     * Must be assigned before postChineseList gets a value, or the switchMap below throws on first
     * access.
     */
    lateinit var createShraeRxDefaultBean: CreateShraeRxDefaultBean

    /**
     * Lazy, so a repository is only created the first time its switchMap issues a request.
     */
    private val videoAdvisoryRepository by lazy {
        VideoAdvisoryRepository()
    }

    private val chineseShareorderRepository by lazy {
        ChineseShareorderRepository()
    }

    val startFetchDocdescTemplate = MutableLiveData<Boolean>()

    /**
     * Any non-null value, true or false, starts a fetch; only null gives the absent source.
     */
    val docdescTemplateResponse: LiveData<Resource<DocdescTemplateResponseData>> = Transformations.switchMap(startFetchDocdescTemplate) {
        if (it == null)
            AbsentLiveData.create()
        else
            videoAdvisoryRepository.fetchDocdescTemplate()
    }

    val postChineseList = MutableLiveData<List<ChineseMedicine>>()

    /**
     * Each new non-null list starts a fresh post, and switchMap stops observing the previous
     * request's LiveData.
     */
    val postChineseShareorderResponse: LiveData<Resource<ShareorderResponseData>> = Transformations.switchMap(postChineseList) {
        if (it != null)
            // createShraeRxDefaultBean is read at the moment the list arrives, so the bean must
            // hold the final values before postChineseList is set.
            chineseShareorderRepository.postChineseShareorder(createShraeRxDefaultBean, it)
        else
            AbsentLiveData.create()

    }



}

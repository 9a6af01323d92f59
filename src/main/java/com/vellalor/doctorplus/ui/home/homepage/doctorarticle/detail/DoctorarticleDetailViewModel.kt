/*
 * Turns an article id into its detail Resource stream. Setting doctorarticleId makes switchMap ask
 * DoctorarticleDetailRepository for that id, and doctorarticleDetailResponse follows only the
 * stream for the latest id.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorarticle.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.bean.DoctorArticleDetailResponseData

class DoctorarticleDetailViewModel: BaseAndroidViewModel() {
    private val doctorarticleDetailRepository = DoctorarticleDetailRepository()
    val doctorarticleId = MutableLiveData<Long>()
    /**
     * Each new value, even the same id again, starts a fresh fetch. A null id gives AbsentLiveData
     * instead of a network call.
     */
    val doctorarticleDetailResponse: LiveData<Resource<DoctorArticleDetailResponseData>> = Transformations.switchMap(doctorarticleId) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            doctorarticleDetailRepository.fetchDoctorArticleDetail(it)
        }
    }
}

/*
 * Holds two request pipelines for the doctor homepage: the doctor's profile and the first page of
 * their articles. Each pipeline is a writable trigger LiveData mapped through switchMap to a
 * repository call. Any new value written to a trigger replaces the previous request's LiveData
 * with a new one. A null value yields an empty AbsentLiveData, so no request is made.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorhomepager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.DoctorarticleRepository
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.bean.DoctorArticleResponseData
import com.vellalor.doctorplus.ui.home.mine.MineRepository
import com.vellalor.doctorplus.ui.home.mine.bean.DoctorInfoResponseData

class DoctorHomepagerViewModel: BaseAndroidViewModel() {
    private val mineRepository = MineRepository()
    private val doctorarticleRepository = DoctorarticleRepository()

    val startFetchDoctorInfo = MutableLiveData<Boolean>()
    val doctorInfoResponse: LiveData<Resource<DoctorInfoResponseData>>

    val fetchDoctorarticlePageNum = MutableLiveData<Long>()
    val doctorarticleResponse: LiveData<Resource<DoctorArticleResponseData>>

    init {
        // The Boolean's value is ignored apart from the null check; writing true again is what
        // causes a refetch.
        doctorInfoResponse = Transformations.switchMap(startFetchDoctorInfo) {
            if (it == null) AbsentLiveData.create()
            else mineRepository.fetchDoctorInfo()
        }

        // The trigger value is the page number passed to the repository together with the fixed
        // argument "3"; the activity always writes 1.
        doctorarticleResponse = Transformations.switchMap(fetchDoctorarticlePageNum) {
            if (it == null) AbsentLiveData.create()
            else doctorarticleRepository.fetchDoctorArticle(it, "3")
        }
    }
}

/*
 * Fetches patient info for a consultation. Setting a consult id on startFetchPatientInfo makes
 * patientInfoResponse switch to the repository's LiveData for that id, so observers get a Resource
 * for the latest id.
 */
package com.vellalor.doctorplus.ui.make.patientinfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.prescription.data.PatientInfoResponseData
import com.vellalor.doctorplus.ui.videoinquiry.advisory.VideoAdvisoryRepository

class PatientInfoViewModel : BaseAndroidViewModel() {
    private val videoAdvisoryRepository = VideoAdvisoryRepository()
    val startFetchPatientInfo = MutableLiveData<Long>()
    /**
     * switchMap drops the previous source each time a new id is set, so an earlier fetch cannot
     * overwrite a newer one. A null id never reaches the repository.
     */
    val patientInfoResponse: LiveData<Resource<PatientInfoResponseData>> = Transformations.switchMap(startFetchPatientInfo) { consultId ->
        if (consultId == null) {
            AbsentLiveData.create()
        } else {
            videoAdvisoryRepository.fetchPatientInfo(consultId)
        }
    }
}

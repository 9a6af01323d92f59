/*
 * Searches diseases by the string set on startGetDisease. It passes that string in a
 * GetDiseaseRequestBean to the repository and exposes the newest result as diseaseResponse.
 */
package com.vellalor.doctorplus.ui.prescription.makeprescription.searchdisease

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.prescription.bean.GetDiseaseRequestBean
import com.vellalor.doctorplus.ui.prescription.data.DiseaseResponseData
import com.vellalor.doctorplus.ui.prescription.makeprescription.MakePrescriptionRepository

class SearchDiseaseViewModel : BaseAndroidViewModel() {

    private val makePrescriptionRepository = MakePrescriptionRepository()

    val startGetDisease = MutableLiveData<String>()

    val diseaseResponse: LiveData<Resource<DiseaseResponseData>> =
        Transformations.switchMap(startGetDisease) {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                makePrescriptionRepository.getDiseaseList(GetDiseaseRequestBean(it))
            }
        }

}

/*
 * Holds two independent triggers, one for each editable text, and maps each through switchMap to a
 * repository post. The Activity writes a trigger to send the text and observes the matching
 * response, so a description post never appears on the specialty stream.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorarticle.editdesc

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource

class EditDoctorDescViewModel : BaseAndroidViewModel() {
    private val editDoctorDescRepository = EditDoctorDescRepository()

    /**
     * Writing a non-null value starts a description post. Every write, even of repeated text,
     * makes a new request.
     */
    val postEditDoctorDesc = MutableLiveData<String>()
    val postEditDoctorProfessional = MutableLiveData<String>()

    /**
     * A null value maps to AbsentLiveData, so no request is made.
     */
    val editDoctorDescResponse: LiveData<Resource<Any>> = Transformations.switchMap(postEditDoctorDesc) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            editDoctorDescRepository.postEditDoctorDesc(it)
        }
    }

    val editDoctorProfessionalResponse: LiveData<Resource<Any>> = Transformations.switchMap(postEditDoctorProfessional) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            editDoctorDescRepository.postEditDoctorProfessional(it)
        }
    }
}

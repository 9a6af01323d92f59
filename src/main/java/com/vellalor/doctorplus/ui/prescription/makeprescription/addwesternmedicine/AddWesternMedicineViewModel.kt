/*
 * Holds the state for adding a western medicine and turns each value posted to momLiveData into a
 * default-spec request. defaultSpecResponse is a switchMap over momLiveData. Every new value
 * replaces the previous request stream with a fresh repository fetch, built from that value and
 * the current orderSource.
 */
package com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.bean.DefaultSpecResponseData
import com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.bean.FetchDefaultSpecRequestBean

class AddWesternMedicineViewModel : BaseAndroidViewModel() {

    private val addWesternMedicineRepository: AddWesternMedicineRepository by lazy {
        AddWesternMedicineRepository()
    }

    val momLiveData = MutableLiveData<String>()
    /**
     * This is read only when momLiveData changes, so it must be assigned before posting the name
     * that should use it.
     */
    var orderSource: String? = ""

    val defaultSpecResponse: LiveData<Resource<DefaultSpecResponseData>> =
        Transformations.switchMap(momLiveData) { name ->
            if (name == null) {
                // A null name maps to AbsentLiveData.create() and sends no request.
                AbsentLiveData.create()
            } else {
                addWesternMedicineRepository.fetchDefaultSpec(
                    FetchDefaultSpecRequestBean(
                        name,
                        orderSource
                    )
                )
            }
        }

}

/*
 * Searches Western medicines. The caller sets appStrQuery, storeno and orderSource, then sets
 * startGetWesternMedicine. switchMap builds a GetWesternMedicineRequestBean from those fields and
 * exposes the repository's result as westernMedicineResponse.
 */
package com.vellalor.doctorplus.ui.prescription.makeprescription.searchwesternmedicine

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.prescription.bean.GetWesternMedicineRequestBean
import com.vellalor.doctorplus.ui.prescription.data.WesternMedicineResponseData
import com.vellalor.doctorplus.ui.prescription.makeprescription.MakePrescriptionRepository

class SearchWesternMedicineViewModel : BaseAndroidViewModel() {

    private val makePrescriptionRepository = MakePrescriptionRepository()

    var appStrQuery: String = ""

    /**
     * May stay null; it goes into the request unchanged, as does orderSource.
     */
    var storeno: String? = null

    var orderSource: String? = null

    /**
     * Only the null check reads the Boolean, so true or false both start a search using the fields
     * as they are at that moment. Null yields AbsentLiveData.
     */
    val startGetWesternMedicine = MutableLiveData<Boolean>()

    val westernMedicineResponse: LiveData<Resource<WesternMedicineResponseData>> =
        Transformations.switchMap(startGetWesternMedicine) {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                makePrescriptionRepository.getWesternMedicineList(
                    GetWesternMedicineRequestBean(
                        appStrQuery,
                        storeno,
                        orderSource
                    )
                )
            }
        }

}

/*
 * Searches Chinese medicines. Each string set on startGetChineseMedicine is wrapped in a
 * GetChineseMedicineRequestBean and sent to the repository, and chineseMedicineResponse follows
 * the LiveData of the newest request.
 */
package com.vellalor.doctorplus.ui.prescription.makeprescription.searchchinesemedicine

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.prescription.bean.GetChineseMedicineRequestBean
import com.vellalor.doctorplus.ui.prescription.data.ChineseMedicineResponseData
import com.vellalor.doctorplus.ui.prescription.makeprescription.MakePrescriptionRepository

class SearchChineseMedicineViewModel : BaseAndroidViewModel() {

    private val makePrescriptionRepository = MakePrescriptionRepository()

    val startGetChineseMedicine = MutableLiveData<String>()

    val chineseMedicineResponse: LiveData<Resource<ChineseMedicineResponseData>> =
        Transformations.switchMap(startGetChineseMedicine) {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                makePrescriptionRepository.getChineseMedicineList(
                    GetChineseMedicineRequestBean(
                        it
                    )
                )
            }
        }

}

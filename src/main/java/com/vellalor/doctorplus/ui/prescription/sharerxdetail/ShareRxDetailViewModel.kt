/*
 * Loads one prescription's detail for the share screen through the prescription repository's
 * detail request. Setting an id on startGetPrescriptionDetail starts a request, and
 * prescriptionDetailResponse follows only the latest one.
 */
package com.vellalor.doctorplus.ui.prescription.sharerxdetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.prescription.bean.GetMyPrescriptionDetailRequestBean
import com.vellalor.doctorplus.ui.prescription.data.MyPrescriptionDetailResponseData
import com.vellalor.doctorplus.ui.prescription.myprescription.PrescriptionRepository

class ShareRxDetailViewModel : BaseAndroidViewModel() {

    /**
     * Created eagerly along with the view model rather than lazily.
     */
    private val myPrescriptionRepository = PrescriptionRepository()

    val startGetPrescriptionDetail = MutableLiveData<Long>()

    val prescriptionDetailResponse: LiveData<Resource<MyPrescriptionDetailResponseData>> =
        Transformations.switchMap(startGetPrescriptionDetail) {
            // A null id gives AbsentLiveData.create() instead of a request; any other id goes out
            // as its string, e.g. 42 as "42".
            if (it == null) {
                AbsentLiveData.create()
            } else {
                myPrescriptionRepository.getMyPrescriptionDetail(
                    GetMyPrescriptionDetailRequestBean(it.toString())
                )
            }
        }
}

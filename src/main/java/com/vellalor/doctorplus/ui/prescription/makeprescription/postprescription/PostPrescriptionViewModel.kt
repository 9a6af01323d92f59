/*
 * Posts a prescription. The caller fills postPrescriptionRequestBean, then sets
 * startPostPrescription, and switchMap passes that bean to the repository and exposes the returned
 * LiveData as postPrescriptionResponse. The bean is read when the trigger fires, so it must be
 * assigned first.
 */
package com.vellalor.doctorplus.ui.prescription.makeprescription.postprescription

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.prescription.bean.PostPrescriptionRequestBean
import com.vellalor.doctorplus.ui.prescription.data.PostPrescriptionResponseData
import com.vellalor.doctorplus.ui.prescription.makeprescription.MakePrescriptionRepository

class PostPrescriptionViewModel : BaseAndroidViewModel() {

    private val makePrescriptionRepository = MakePrescriptionRepository()

    /**
     * Only the null check reads this value, so true and false both start a post. Setting it again,
     * even to the same value, posts again. Null makes no request and yields AbsentLiveData.
     */
    val startPostPrescription = MutableLiveData<Boolean>()

    var postPrescriptionRequestBean = PostPrescriptionRequestBean(
        0L, "", "", emptyList(), "", 0L, emptyList(), -1, "", "", "", ""
    )

    val postPrescriptionResponse: LiveData<Resource<PostPrescriptionResponseData>> =
        Transformations.switchMap(startPostPrescription) {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                makePrescriptionRepository.postPrescription(postPrescriptionRequestBean)
            }
        }

}

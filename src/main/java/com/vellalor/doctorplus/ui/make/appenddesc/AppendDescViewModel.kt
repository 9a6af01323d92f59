/*
 * Exposes the follow-up description request to a screen. Posting any non-null Boolean to
 * startFetchDoctorAdvice makes switchMap fetch through AppendDescRepository, and
 * doctorAdviceResponseData carries the result.
 */
package com.vellalor.doctorplus.ui.make.appenddesc

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.make.appenddesc.bean.DoctorAdviceResponseData

class AppendDescViewModel : BaseAndroidViewModel() {

    /**
     * Created on first use, which is the first time the switchMap below runs with a non-null
     * value.
     */
    private val appendDescRepository: AppendDescRepository by lazy { AppendDescRepository() }

    val startFetchDoctorAdvice : MutableLiveData<Boolean> = MutableLiveData()

    val doctorAdviceResponseData: LiveData<Resource<DoctorAdviceResponseData>> =
            Transformations.switchMap(startFetchDoctorAdvice) { isReq ->
                if (isReq == null)
                    // A null trigger gives AbsentLiveData.create() and skips the request.
                    AbsentLiveData.create()
                else
                    appendDescRepository.fetchDoctorAdvice()
            }
}

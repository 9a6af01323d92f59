/*
 * Holds the in-progress consultation list for a screen: writing a Boolean into
 * fetchIngConsultation switches ingConsultationListResponse to a new repository request.
 */
package com.vellalor.doctorplus.ui.consultation.ing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.chatinquiry.wait.bean.ConsultationWaitListResponseData

class ConsultationIngViewModel : BaseAndroidViewModel(){
    private val consultationIngRepository by lazy { ConsultationIngRepository() }

    val fetchIngConsultation = MutableLiveData<Boolean>()

    /**
     * switchMap drops the previous request's LiveData whenever the trigger changes, and it only
     * runs while the result has an active observer; both true and false start a request, and only
     * null does not.
     */
    val ingConsultationListResponse : LiveData<Resource<ConsultationWaitListResponseData>> = Transformations.switchMap(fetchIngConsultation) {
        when (it) {
            //如果是null ，不走请求
            null->{
                AbsentLiveData.create()
            }
            else->{
                consultationIngRepository.fetchConsultationIngList()
            }
        }

    }

}

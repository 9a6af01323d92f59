/*
 * Turns two Boolean trigger LiveData into response streams: each value set on a trigger runs a new
 * repository fetch through switchMap, and the response switches to it. A fetch runs only while its
 * response is observed, because switchMap is inactive without observers.
 */
package com.vellalor.doctorplus.ui.home.mine

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.mine.bean.DoctorCountAllResponseData
import com.vellalor.doctorplus.ui.register.bean.UserAgreementResponseData

class MineViewModel : BaseAndroidViewModel(){

    private val mineRepository = MineRepository()

    val startFetchAboutus = MutableLiveData<Boolean>()
    val startFetchDoctorCountAll = MutableLiveData<Boolean>()

    val aboutusResponse: LiveData<Resource<UserAgreementResponseData>> = Transformations.switchMap(startFetchAboutus){
        // A null trigger yields AbsentLiveData.create() in place of a repository call.
        if (it == null) AbsentLiveData.create()
        else mineRepository.fetchAbout()
    }

    val doctorCountAllResponse: LiveData<Resource<DoctorCountAllResponseData>> = Transformations.switchMap(startFetchDoctorCountAll){
        if (it == null) AbsentLiveData.create()
        else mineRepository.fetchDoctorCountAll()
    }


}

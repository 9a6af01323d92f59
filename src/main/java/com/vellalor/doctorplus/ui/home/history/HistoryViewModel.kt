/*
 * Exposes the grouped patient data, which loads only once startFetchMyPatient gets a value.
 * switchMap starts a new repository fetch for each value and drops the previous source.
 */
package com.vellalor.doctorplus.ui.home.history

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.history.bean.MyPatientByGroupResponseData

class HistoryViewModel : BaseAndroidViewModel() {

    private val historyRepository = HistoryRepository()

    val startFetchMyPatient = MutableLiveData<Boolean>()

    val myPatientByGroupResponse: LiveData<Resource<MyPatientByGroupResponseData>> =
        Transformations.switchMap(startFetchMyPatient) { input ->
            if ( input == null) {
                // A null trigger yields AbsentLiveData and no API call.
                AbsentLiveData.create()
            } else {
                // The Boolean's value is ignored here, so true and false both start a fetch.
                historyRepository.fetchMyPatientByGroup()
            }
        }
}

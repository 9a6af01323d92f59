/*
 * Runs the hospital search for a screen. Setting a FetchHosipitalsRequestBean on
 * fetchHosipitalsRequest makes switchMap ask the repository for a new LiveData.
 * fetchHosipitalsResponse then follows only the newest request's result.
 */
package com.vellalor.doctorplus.ui.register.improve.hosipital

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.register.improve.hosipital.bean.FetchHosipitalsRequestBean
import com.vellalor.doctorplus.ui.register.improve.hosipital.bean.HosipitalsResponseData

class SearchHosipitalViewModel : BaseAndroidViewModel() {

    private val searchHosipitalRepository: SearchHosipitalRepository = SearchHosipitalRepository()

    val fetchHosipitalsRequest: MutableLiveData<FetchHosipitalsRequestBean> = MutableLiveData()

    val fetchHosipitalsResponse: LiveData<Resource<HosipitalsResponseData>> = Transformations.switchMap(fetchHosipitalsRequest) {
        // A null request gives AbsentLiveData instead of a repository call, so setting null starts
        // no fetch.
        if (it == null) {
            AbsentLiveData.create()
        } else {
            searchHosipitalRepository.fetchHosipitals(it)
        }
    }

    var nextPageNum: Int = 0
}

/*
 * Loads the doctor's income totals on demand. Any non-null value posted to
 * startFetchDoctorCountAll triggers MineRepository.fetchDoctorCountAll, and that call's Resource
 * stream appears in doctorCountAllResponse.
 */
package com.vellalor.doctorplus.ui.home.mine.income

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.mine.MineRepository
import com.vellalor.doctorplus.ui.home.mine.bean.DoctorCountAllResponseData

class MyIncomeViewModel : BaseAndroidViewModel() {
    private val mineRepository = MineRepository()

    //收入统计的liveData
    val startFetchDoctorCountAll = MutableLiveData<Boolean?>()
    val doctorCountAllResponse: LiveData<Resource<DoctorCountAllResponseData>> =
        Transformations.switchMap(startFetchDoctorCountAll) { startFetch ->
            if (startFetch == null) {
                AbsentLiveData.create<Resource<DoctorCountAllResponseData>>()
            } else {
                // The Boolean itself is ignored: true and false both fetch, and each post fetches
                // again while the last request's stream is dropped.
                mineRepository.fetchDoctorCountAll()
            }
        }
}

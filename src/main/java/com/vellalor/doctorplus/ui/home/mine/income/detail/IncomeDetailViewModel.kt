/*
 * Pages through income details. Callers set bigType, cycleType and nextPageNum, then post any
 * non-null value to startFetch, and the switchMap builds a request from the fields as they stand
 * at that moment.
 */
package com.vellalor.doctorplus.ui.home.mine.income.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.mine.income.detail.bean.DoctorGetDetailRequestBean
import com.vellalor.doctorplus.ui.home.mine.income.detail.bean.DoctorGetDetailResponseData
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager

class IncomeDetailViewModel : BaseAndroidViewModel() {
    private val incomeDetailRepository = IncomeDetailRepository()

    //类型
    var bigType: Int = 1
    //周期 默认-1
    var cycleType: Int = -1
    //页码
    var nextPageNum: Long = 1

    //启动拉取数据
    val startFetch = MutableLiveData<Boolean?>()
    /**
     * The fields and doctorId are read at each emission, and nothing here advances nextPageNum.
     * Example: bigType 0, cycleType -1 and nextPageNum 1 send "1", "-1", "0", the stored doctorId
     * and "1". Any other bigType makes the last value "-1".
     */
    val doctorGetDetailResponse: LiveData<Resource<DoctorGetDetailResponseData>> =
        Transformations.switchMap(startFetch) { startFetch ->
            if (startFetch == null) AbsentLiveData.create<Resource<DoctorGetDetailResponseData>>()
            else incomeDetailRepository.fetchDoctorGetDetail(
                DoctorGetDetailRequestBean(
                    nextPageNum.toString(),
                    cycleType.toString(),
                    bigType.toString(),
                    NonCachedSharedPreferencesManager.doctorId.toString(),
                    if (bigType == 0) "1" else "-1"
                )
            )
        }
}

/*
 * Links trigger LiveData fields to ScheduleMainRepository calls. For each MutableLiveData request
 * field, a response LiveData built with switchMap makes the matching call whenever a new value is
 * set. The UI sets startfetchDoctorConfig, monthScheduleDate, scheduleDate, fastEnable or one of
 * the two bean fields, and it observes the paired response. When a new value arrives, switchMap
 * drops the previous source, so only the latest request's result is delivered. A null trigger maps
 * to AbsentLiveData and makes no call. The chains do work only while the response is observed.
 */
package com.vellalor.doctorplus.ui.schedule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.schedule.bean.DateScheduleResponseData
import com.vellalor.doctorplus.ui.schedule.bean.DoctorServiceConfigResponseData
import com.vellalor.doctorplus.ui.schedule.bean.MonthScheduleResponseData
import com.vellalor.doctorplus.ui.schedule.bean.UpdateBookFlagRequestBean

class ScheduleMainViewModel : BaseAndroidViewModel() {
    private val scheduleMainRepository = ScheduleMainRepository()
    /**
     * Any value, true or false, starts a fetch, and the Boolean itself is not passed to the
     * repository.
     */
    val startfetchDoctorConfig = MutableLiveData<Boolean>()
    val doctorConfigResponse: LiveData<Resource<DoctorServiceConfigResponseData>>
    val monthScheduleDate = MutableLiveData<String>()
    val monthScheduleResponse: LiveData<Resource<MonthScheduleResponseData>>
    val scheduleDate = MutableLiveData<String>()
    val scheduleDateResponse: LiveData<Resource<DateScheduleResponseData>>

    val fastEnable = MutableLiveData<Boolean>()
    val updateFastFlagResponse: LiveData<Resource<Any>>

    val postUpdateImgBookFlag = MutableLiveData<UpdateBookFlagRequestBean>()
    val updateImgBookFlagResponse: LiveData<Resource<Any>>

    val postUpdateVideoBookConfig = MutableLiveData<UpdateBookFlagRequestBean>()
    val updateVideoBookFlagResponse: LiveData<Resource<Any>>

    /**
     * Inquiry prices kept on the view model so they survive configuration changes. Both start at
     * 0.
     */
    var chatinquiryPric: Int = 0
    var videoinquiryPric: Int = 0


    init {
        doctorConfigResponse = Transformations.switchMap(startfetchDoctorConfig) {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                scheduleMainRepository.fetchDoctorServiceConfig()
            }
        }

        monthScheduleResponse = Transformations.switchMap(monthScheduleDate) {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                scheduleMainRepository.fetchMonthSchedule(it)
            }
        }

        scheduleDateResponse = Transformations.switchMap(scheduleDate) {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                scheduleMainRepository.fetchDateSchedule(it)
            }
        }

        // Setting the same Boolean twice sends the update twice, because each value yields a new
        // repository LiveData.
        updateFastFlagResponse = Transformations.switchMap(fastEnable) {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                scheduleMainRepository.postUpdateFastFlag(it)
            }
        }

        updateImgBookFlagResponse = Transformations.switchMap(postUpdateImgBookFlag) {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                scheduleMainRepository.postUpdateImgBookFlag(it)
            }
        }

        updateVideoBookFlagResponse = Transformations.switchMap(postUpdateVideoBookConfig) {
            if (it == null) {
                AbsentLiveData.create()
            } else {
                scheduleMainRepository.postUpdateVideoBookConfig(it)
            }
        }
    }
}

/*
 * Drives the special schedule screen by turning input LiveData into request LiveData with
 * switchMap. Setting monthScheduleDate or scheduleDate loads a month or a day schedule. Setting
 * saveDayScheduleData saves the chosen slots, and setting startResetNormal reverts the day to
 * normal. The save and reset paths read scheduleDate at the moment they fire, so scheduleDate must
 * be set before them. A request runs only while its response LiveData is observed, and each new
 * input value replaces the earlier request's LiveData.
 */
package com.vellalor.doctorplus.ui.schedule.special

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.schedule.ScheduleMainRepository
import com.vellalor.doctorplus.ui.schedule.bean.DateScheduleResponseData
import com.vellalor.doctorplus.ui.schedule.bean.MonthScheduleResponseData
import com.vellalor.doctorplus.ui.schedule.bean.ScheduleBean
import com.vellalor.doctorplus.ui.schedule.normal.bean.SaveNormalScheduleResponseData

class SpecialSettingViewModel : BaseAndroidViewModel() {

    private val scheduleMainRepository = ScheduleMainRepository()

    private val specialSettingRepository = SpecialSettingRepository()

    /**************************************** 获取月度排班详情 start *****************************************/

    /** 日期 格式yyyy-MM */
    val monthScheduleDate = MutableLiveData<String>()

    /** 请求月度排班 */
    val monthScheduleResponse: LiveData<Resource<MonthScheduleResponseData>> = Transformations.switchMap(monthScheduleDate) {
        // A null month gives AbsentLiveData instead of a request to the repository.
        if (null == it) {
            AbsentLiveData.create()
        } else {
            scheduleMainRepository.fetchMonthSchedule(it)
        }
    }

    /**************************************** 获取月度排班详情 end *****************************************/

    /**************************************** 获取日期排班详情 start *****************************************/

    /** 日期 格式yyyy-MM-dd */
    val scheduleDate = MutableLiveData<String>()

    val scheduleDateResponse: LiveData<Resource<DateScheduleResponseData>> = Transformations.switchMap(scheduleDate) {
        if (null == it) {
            AbsentLiveData.create()
        } else {
            scheduleMainRepository.fetchDateSchedule(it)
        }
    }
    /**************************************** 获取日期排班详情 end *****************************************/

    /**************************************** 特殊号源排班保存 start *****************************************/

    /** 选择特殊号源排班数据 */
    val saveDayScheduleData = MutableLiveData<List<ScheduleBean>>()

    /**
     * scheduleDate.value is read when the list arrives; it is not a trigger. If scheduleDate is
     * still null, no save is made, and setting the date later does not resend the list. The list
     * itself must be set again.
     */
    val saveDayScheduleResponse: LiveData<Resource<SaveNormalScheduleResponseData>> = Transformations.switchMap(saveDayScheduleData) {
        if (null == it) {
            AbsentLiveData.create()
        } else if (null == scheduleDate.value) {
            AbsentLiveData.create()
        } else {
            specialSettingRepository.postSaveSpecialSchedule(scheduleDate.value!!, it)
        }
    }
    /**************************************** 特殊号源排班保存 end *****************************************/

    /**************************************** 恢复成常规排班 start *****************************************/

    /** 是否开始重置常规号源 */
    val startResetNormal = MutableLiveData<Boolean>()

    /**
     * Any non-null value, true or false, starts a reset, because the flag's value is not checked.
     * Setting the same value again reruns the reset for the current scheduleDate.
     */
    val resetNormalResponse: LiveData<Resource<SaveNormalScheduleResponseData>> = Transformations.switchMap(startResetNormal) {
        if (null == it) {
            AbsentLiveData.create()
        } else if (null == scheduleDate.value) {
            AbsentLiveData.create()
        } else {
            specialSettingRepository.postResetNormalSchedule(scheduleDate.value!!)
        }
    }
    /**************************************** 恢复成常规排班 end *****************************************/


    var alreadySave = false
}

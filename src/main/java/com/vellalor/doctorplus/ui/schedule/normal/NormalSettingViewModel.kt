/*
 * Holds the regular-schedule screen's inputs as LiveData triggers. Posting a weekday to
 * scheduleWeekday starts a fetch, and posting a list to saveDayScheduleData starts a save.
 * switchMap replaces the observed repository LiveData with each new value. The save needs the
 * weekday, so set scheduleWeekday before posting save data.
 */
package com.vellalor.doctorplus.ui.schedule.normal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.schedule.bean.ScheduleBean
import com.vellalor.doctorplus.ui.schedule.normal.bean.NormalScheduleResponseData
import com.vellalor.doctorplus.ui.schedule.normal.bean.SaveNormalScheduleResponseData

class NormalSettingViewModel : BaseAndroidViewModel() {

    var alreadySave = false//已经成功保存过数据

    private val normalSettingRepository = NormalSettingRepository()

    val scheduleWeekday = MutableLiveData<Int>()

    /**
     * Each new weekday switches to a fresh fetch, and results from the previous source stop
     * reaching scheduleResponse. A null weekday yields AbsentLiveData instead of a request.
     */
    val scheduleResponse: LiveData<Resource<NormalScheduleResponseData>> =
        Transformations.switchMap(scheduleWeekday) { weekday ->
            if (weekday == null) {
                AbsentLiveData.create()
            } else {
                normalSettingRepository.fetchNormalSchedule(weekday)
            }
        }

    val saveDayScheduleData = MutableLiveData<List<ScheduleBean>>()//保存日常数据

    val saveDayScheduleResponse: LiveData<Resource<SaveNormalScheduleResponseData>> =
        Transformations.switchMap(saveDayScheduleData) { saveData ->
            if (saveData == null) {
                AbsentLiveData.create()
            } else {
                // The weekday is read once, when the save list arrives. Changing the weekday
                // afterwards does not resend, and saving with no weekday set gives AbsentLiveData.
                if (this.scheduleWeekday.value == null) {
                    AbsentLiveData.create()
                } else {
                    normalSettingRepository.postSaveNormalSchedule(scheduleWeekday.value!!, saveData)
                }
            }

        }


}

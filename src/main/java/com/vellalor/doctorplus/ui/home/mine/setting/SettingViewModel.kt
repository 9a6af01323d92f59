/*
 * Holds the settings screen's state. The three notification switches start on, and posting a value
 * to startLogout makes switchMap point logoutResponse at a new repository logout request.
 */
package com.vellalor.doctorplus.ui.home.mine.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource

class SettingViewModel : BaseAndroidViewModel() {

    private val settingRepository = SettingRepository()

    var openOrderNotify = true

    var openActivityNotify = true

    var openEvaluationNotify = true

    val startLogout = MutableLiveData<Boolean?>()
    val logoutResponse : LiveData<Resource<Any>> =
            Transformations.switchMap(startLogout) { input ->
                when {
                    // A null trigger maps to an empty LiveData, so no logout call is made; true
                    // and false both start one.
                    input == null -> AbsentLiveData.create()
                    else -> settingRepository.postLogout()
                }
            }
}

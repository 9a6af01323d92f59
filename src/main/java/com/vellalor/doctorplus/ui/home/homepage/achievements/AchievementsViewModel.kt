/*
 * Exposes achievement data to the UI: setting startFetchAchievements triggers a repository fetch,
 * and achievementsResponse follows the latest request's LiveData.
 */
package com.vellalor.doctorplus.ui.home.homepage.achievements

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.homepage.achievements.bean.AchievementsResponseData

class AchievementsViewModel : BaseAndroidViewModel() {

    private val achievementsRepository = AchievementsRepository()

    // 是否开始加载
    val startFetchAchievements = MutableLiveData<Boolean>()

    // 获取我的业绩
    val achievementsResponse: LiveData<Resource<AchievementsResponseData>> =
        Transformations.switchMap(startFetchAchievements) {
            // switchMap drops the previous request's LiveData when the trigger changes, so each
            // non-null value starts a fresh fetch and null gives AbsentLiveData instead.
            when (it) {
                null -> AbsentLiveData.create()
                else -> achievementsRepository.fetchMyAchievement()
            }
        }

}

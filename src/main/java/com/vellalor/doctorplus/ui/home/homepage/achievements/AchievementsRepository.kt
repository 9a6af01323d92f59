/*
 * Fetches the current user's achievement data and returns it as LiveData of Resource, built from
 * an anonymous NetworkBoundResource that supplies the call.
 */
package com.vellalor.doctorplus.ui.home.homepage.achievements

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.homepage.achievements.bean.AchievementsResponseData
import com.vellalor.doctorplus.util.BeanUtil

class AchievementsRepository : BaseRepository() {
    /**
     * 请求我的业绩
     * @return 返回业绩数据
     */
    fun fetchMyAchievement(): LiveData<Resource<AchievementsResponseData>> {
        // Each invocation builds a separate resource and LiveData, and the repository caches
        // nothing.
        return object :
            NetworkBoundResource<AchievementsResponseData, RealResponseBody<AchievementsResponseData>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<AchievementsResponseData>>> {
                // The request parameters are a map made from a default BaseRequestBean, so only
                // that bean's base fields are sent.
                return ApiManager.getDoctorplusApi().fetchMyAchievement(BeanUtil.beanToMap(
                    BaseRequestBean()))
            }

            /**
             * The success and failure hooks add no handling, so callers see results only through
             * the returned LiveData.
             */
            override fun onFetchSuccess(item: AchievementsResponseData) {

            }

            override fun onFetchFailed() {

            }

        }.asLiveData()
    }



}

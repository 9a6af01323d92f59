/*
 * Wraps three homepage requests: the modules, the achievements and the tactics. Each method builds
 * a fresh NetworkBoundResource and returns its asLiveData(). Its createCall turns a request bean
 * into a map with BeanUtil and hands that map to doctorplusApi. The success and failure hooks do
 * nothing, so no result is stored here. HomepageViewModel calls these methods from switchMap, so
 * each trigger gets a new request.
 */
package com.vellalor.doctorplus.ui.home.homepage

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.homepage.bean.FetchTacticsRequestBean
import com.vellalor.doctorplus.ui.home.homepage.bean.HomepageModuleResponseData
import com.vellalor.doctorplus.ui.home.homepage.bean.HomepagerAchievementResponseData
import com.vellalor.doctorplus.ui.home.homepage.bean.TacticsResponseData
import com.vellalor.doctorplus.util.BeanUtil

/**
 * Holds no state, so every call is independent of the others.
 */
class HomepageRepository : BaseRepository() {
    /**
     * 获取首页模块
     */
    fun fetchHomepageModule(): LiveData<Resource<HomepageModuleResponseData>> {
        return object :
            NetworkBoundResource<HomepageModuleResponseData, RealResponseBody<HomepageModuleResponseData>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<HomepageModuleResponseData>>> {
                // The module and achievement requests carry only what a default BaseRequestBean
                // holds.
                return ApiManager.doctorplusApi.fetchHomepageModule(BeanUtil.beanToMap(BaseRequestBean()))
            }

            /**
             * Left empty, so a failure reaches callers only through the returned Resource.
             */
            override fun onFetchFailed() {
            }

            override fun onFetchSuccess(item: HomepageModuleResponseData) {
            }
        }.asLiveData()
    }

    /**
     * 获取首页绩效
     */
    fun fetchHomepagerAchievement(): LiveData<Resource<HomepagerAchievementResponseData>> {
        return object :
            NetworkBoundResource<HomepagerAchievementResponseData, RealResponseBody<HomepagerAchievementResponseData>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<HomepagerAchievementResponseData>>> {
                // Follows the same pattern as the module request, with its own endpoint and
                // response type.
                return ApiManager.doctorplusApi.fetchHomepagerAchievement(BeanUtil.beanToMap(BaseRequestBean()))
            }

            override fun onFetchFailed() {
            }

            override fun onFetchSuccess(item: HomepagerAchievementResponseData) {
            }
        }.asLiveData()
    }

    /**
     * 获取技巧列表; the page number goes out as text in FetchTacticsRequestBean.
     */
    fun fetchTactics(requestBean: FetchTacticsRequestBean): LiveData<Resource<TacticsResponseData>> {
        return object :
            NetworkBoundResource<TacticsResponseData, RealResponseBody<TacticsResponseData>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<TacticsResponseData>>> {
                // The caller's bean, which carries the page number as text, is mapped as it
                // stands.
                return ApiManager.doctorplusApi.fetchTactics(BeanUtil.beanToMap(requestBean))
            }

            override fun onFetchFailed() {
            }

            /**
             * Nothing is kept on success; callers read the data from the returned LiveData.
             */
            override fun onFetchSuccess(item: TacticsResponseData) {
            }
        }.asLiveData()
    }
}

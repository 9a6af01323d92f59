/*
 * Creates the two network requests the splash screen needs: one for the splash image and one for
 * the guide image list. Each wraps a call on the doctorplus API in a NetworkBoundResource and
 * returns its asLiveData() stream, which the view model hands to the activity. Both requests send
 * the fields of a new BaseRequestBean as their parameter map.
 */
package com.vellalor.doctorplus.ui.splash

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.splash.bean.GuideImageResponseData
import com.vellalor.doctorplus.ui.splash.bean.SplashImageResponseData
import com.vellalor.doctorplus.util.BeanUtil

class SplashRepository : BaseRepository() {
    fun fetchSplashImage(): LiveData<Resource<SplashImageResponseData>> {
        return object : NetworkBoundResource<SplashImageResponseData, RealResponseBody<SplashImageResponseData>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<SplashImageResponseData>>> {
                return ApiManager.getDoctorplusApi().fetchSplashImage(BeanUtil.beanToMap(BaseRequestBean()))
            }

            /**
             * The failure and success hooks do nothing here, so all handling happens in observers
             * of the returned LiveData.
             */
            override fun onFetchFailed() {
            }

            override fun onFetchSuccess(item: SplashImageResponseData) {

            }
        }.asLiveData()
    }

    fun fetchGuideImage(): LiveData<Resource<GuideImageResponseData>> {
        return object : NetworkBoundResource<GuideImageResponseData, RealResponseBody<GuideImageResponseData>>() {
            /**
             * Same pattern as the splash request, differing only in API method and response type.
             */
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<GuideImageResponseData>>> {
                return ApiManager.getDoctorplusApi().fetchGuideImage(BeanUtil.beanToMap(BaseRequestBean()))
            }

            override fun onFetchFailed() {
            }

            override fun onFetchSuccess(item: GuideImageResponseData) {

            }
        }.asLiveData()
    }
}

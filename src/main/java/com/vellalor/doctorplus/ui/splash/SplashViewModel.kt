/*
 * Exposes splash and guide image results as LiveData that start a request when the activity sets
 * the matching trigger.
 */
package com.vellalor.doctorplus.ui.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.splash.bean.GuideImageResponseData
import com.vellalor.doctorplus.ui.splash.bean.SplashImageResponseData

class SplashViewModel : BaseAndroidViewModel() {
    private val splashRepository = SplashRepository()

    val startFetchSplashImage = MutableLiveData<Boolean>()
    /**
     * switchMap starts a new fetchSplashImage for every non-null value posted, true or false, and
     * stops following the previous request. A null value maps to AbsentLiveData instead of a
     * request.
     */
    val splashImageResponse: LiveData<Resource<SplashImageResponseData>> = Transformations.switchMap(startFetchSplashImage) {
        when (it){
            null -> AbsentLiveData.create()
            else -> splashRepository.fetchSplashImage()
        }
    }
    val startFetchGuideImage = MutableLiveData<Boolean>()
    /**
     * Same trigger rule for the guide images, which only the first-run path in SplashActivity
     * sets.
     */
    val guideImageResponse: LiveData<Resource<GuideImageResponseData>> = Transformations.switchMap(startFetchGuideImage) {
        when (it){
            null -> AbsentLiveData.create()
            else -> splashRepository.fetchGuideImage()
        }
    }
}

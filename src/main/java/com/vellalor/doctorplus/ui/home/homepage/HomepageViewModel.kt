package com.vellalor.doctorplus.ui.home.homepage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.homepage.bean.FetchTacticsRequestBean
import com.vellalor.doctorplus.ui.home.homepage.bean.HomepageModuleResponseData
import com.vellalor.doctorplus.ui.home.homepage.bean.HomepagerAchievementResponseData
import com.vellalor.doctorplus.ui.home.homepage.bean.TacticsResponseData
import com.vellalor.doctorplus.ui.home.mine.MineRepository
import com.vellalor.doctorplus.ui.home.mine.bean.DoctorInfoResponseData

class HomepageViewModel : BaseAndroidViewModel() {
    /**
     * Modules, achievements and tactics go through HomepageRepository; doctor info reuses
     * MineRepository.
     */
    private val homepageRepository = HomepageRepository()
    /**
     * The doctor-info request is shared with MineRepository, so both screens get the same call and
     * response type.
     */
    private val mineRepository = MineRepository()

    val startFetchHomepageModule = MutableLiveData<Boolean>()

    val startFetchHomePagerAchievements = MutableLiveData<Boolean>()

    val startFetchDoctorInfo = MutableLiveData<Boolean>()

    /**
     * Setting a page number fetches that page of tactics.
     */
    val fetchTacticsPageNum = MutableLiveData<Long>()

    /**
     * The page a load-more asks for; the fragment sets it from each response's pageNum.
     */
    var nextPageNum = 1L

    /**
     * Each trigger starts its request when set; a null trigger maps to AbsentLiveData so no
     * request starts.
     */
    val homepageModuleResponse: LiveData<Resource<HomepageModuleResponseData>> = Transformations.switchMap(startFetchHomepageModule) {
        // Through switchMap, setting the trigger again drops the previous request's LiveData. A
        // second set replaces the result rather than adding one.
        if (it == null) {
            AbsentLiveData.create()
        } else {
            homepageRepository.fetchHomepageModule()
        }
    }

    /**
     * Any non-null value starts a fetch, false included; only null is ignored.
     */
    val homePagerAchievements: LiveData<Resource<HomepagerAchievementResponseData>> = Transformations.switchMap(startFetchHomePagerAchievements) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            homepageRepository.fetchHomepagerAchievement()
        }
    }

    val fetchTacticsResponse: LiveData<Resource<TacticsResponseData>> = Transformations.switchMap(fetchTacticsPageNum) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            // The Long page becomes text for the request bean, e.g. 2L gives "2".
            homepageRepository.fetchTactics(FetchTacticsRequestBean(it.toString()))
        }
    }

    //获取医生信息
    val doctorInfoResponse: LiveData<Resource<DoctorInfoResponseData>> = Transformations.switchMap(startFetchDoctorInfo) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            // A non-null value starts a new doctor-info request, as with the other triggers.
            mineRepository.fetchDoctorInfo()
        }
    }
}

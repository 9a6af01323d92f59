package com.vellalor.doctorplus.ui.tactic

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.homepage.HomepageRepository
import com.vellalor.doctorplus.ui.home.homepage.bean.FetchTacticsRequestBean
import com.vellalor.doctorplus.ui.home.homepage.bean.TacticsResponseData

/**
 * The pages of all tactics; setting a page number fetches that page through the homepage's
 * repository.
 */
class TacticsViewModel : BaseAndroidViewModel() {

    private val homepageRepository = HomepageRepository()

    val fetchTacticsPageNum = MutableLiveData<Long>()

    /** The page a load-more asks for; set from each response's pageNum. */
    var nextPageNum = 1L

    /**
     * Each page number set switches to a fresh fetch; a null number gives absent data and no
     * request.
     */
    val fetchTacticsResponse: LiveData<Resource<TacticsResponseData>> = Transformations.switchMap(fetchTacticsPageNum) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            // The page goes out as a string, e.g. 2 as "2".
            homepageRepository.fetchTactics(FetchTacticsRequestBean(it.toString()))
        }
    }
}

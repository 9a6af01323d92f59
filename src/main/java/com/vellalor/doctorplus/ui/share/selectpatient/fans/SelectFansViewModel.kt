/*
 * Pages through the fans list. A caller posts a page number into startFetchFansOfPage, switchMap
 * turns each value into a repository fetch, and the Resource result appears on fansResponse.
 */
package com.vellalor.doctorplus.ui.share.selectpatient.fans

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.history.fans.FansRepository
import com.vellalor.doctorplus.ui.home.history.fans.bean.FansRequestBean
import com.vellalor.doctorplus.ui.home.history.fans.bean.FansResponseData

class SelectFansViewModel : BaseAndroidViewModel() {
    private val fansRepository = FansRepository()
    /**
     * Nothing here advances this counter. The page fetched is whatever value startFetchFansOfPage
     * holds.
     */
    var nextPageNum = 1L
    val startFetchFansOfPage = MutableLiveData<Long>()
    val fansResponse: LiveData<Resource<FansResponseData>> = Transformations.switchMap(startFetchFansOfPage) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            // Posting 2, for example, sends a FansRequestBean with pageNum "2".
            fansRepository.fetchFans(FansRequestBean(pageNum = it.toString()))
        }
    }
}

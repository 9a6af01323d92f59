/*
 * Drives fan-list paging: posting a page number to startFetchFansOfPage makes fansResponse switch
 * to a fresh repository fetch for that page. Observers of fansResponse follow only the latest page
 * request.
 */
package com.vellalor.doctorplus.ui.home.history.fans

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.history.fans.bean.FansRequestBean
import com.vellalor.doctorplus.ui.home.history.fans.bean.FansResponseData

open class FansViewModel : BaseAndroidViewModel(){
    private val fansRepository = FansRepository()

    /**
     * Starts at page 1 and is kept here for callers to read or change between requests.
     */
    var nextPageNum = 1L

    val startFetchFansOfPage = MutableLiveData<Long>()

    val fansResponse: LiveData<Resource<FansResponseData>> =
            Transformations.switchMap(startFetchFansOfPage) {
                // A null page yields AbsentLiveData instead of a network call.
                if (it == null) {
                    AbsentLiveData.create()
                } else {
                    // The Long is sent as text, so page 3 becomes pageNum "3" with the default
                    // pageSize "20".
                    fansRepository.fetchFans(FansRequestBean(it.toString()))
                }
            }
}

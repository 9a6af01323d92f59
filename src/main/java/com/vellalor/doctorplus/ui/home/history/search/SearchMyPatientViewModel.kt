/*
 * Runs paged patient searches: posting a page number to fetchMyPatientPagenum makes switchMap
 * start a repository fetch, and myPatientResponse follows only the latest request; a null page
 * maps to AbsentLiveData, so no call is made.
 */
package com.vellalor.doctorplus.ui.home.history.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.history.bean.FetchMyPatientRequestBean
import com.vellalor.doctorplus.ui.home.history.bean.MyPatientResponseData

class SearchMyPatientViewModel : BaseAndroidViewModel() {

    private val searchMyPatientRepository by lazy { SearchMyPatientRepository() }


    var searchKewword: String? = null //搜索关键字
    var nextPageNum:Long  = 1
    val fetchMyPatientPagenum = MutableLiveData<Long?>()
    /**
     * searchKewword is read only when a page is posted, so set it first; changing the keyword
     * alone starts no fetch.
     */
    val myPatientResponse: LiveData<Resource<MyPatientResponseData>> = Transformations.switchMap(fetchMyPatientPagenum) {
        it?.let {
            searchMyPatientRepository.fetchMyPatient(
                FetchMyPatientRequestBean(
                    pageNum = it.toString(),
                    keyword = searchKewword
                )
            )
        } ?: AbsentLiveData.create()

    }


}

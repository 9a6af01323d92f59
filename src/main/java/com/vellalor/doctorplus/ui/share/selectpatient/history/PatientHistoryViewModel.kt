/*
 * Pages through past patients with an optional keyword. A page number posted to
 * fetchMyPatientPagenum is turned by switchMap into a fetchMyPatient request, and its Resource
 * result appears on myPatientResponse.
 */
package com.vellalor.doctorplus.ui.share.selectpatient.history

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.history.bean.FetchMyPatientRequestBean
import com.vellalor.doctorplus.ui.home.history.bean.MyPatientResponseData
import com.vellalor.doctorplus.ui.home.history.search.SearchMyPatientRepository

class PatientHistoryViewModel : BaseAndroidViewModel() {
    /**
     * The repository is created lazily, on the first non-null page request.
     */
    private val searchMyPatientRepository by lazy{SearchMyPatientRepository()}
    var nextPageNum = 1L
    /**
     * The keyword is read only when a page number is posted, so set it first. Changing it alone
     * triggers no new fetch.
     */
    var searchKewword: String? = null
    val fetchMyPatientPagenum = MutableLiveData<Long>()
    val myPatientResponse: LiveData<Resource<MyPatientResponseData>> = Transformations.switchMap(fetchMyPatientPagenum) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            searchMyPatientRepository.fetchMyPatient(FetchMyPatientRequestBean(pageNum = it.toString(), keyword = searchKewword))
        }
    }
}

/*
 * Drives paging of the other-consultations list: writing a page number into
 * fetchConsultationOtherListPageNum makes consultationOtherListResponse switch to a request for
 * that page.
 */
package com.vellalor.doctorplus.ui.consultation.other

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.consultation.other.bean.ConsultationOtherListRequestBean
import com.vellalor.doctorplus.ui.consultation.other.bean.ConsultationOtherListResponseData

class ConsultationOtherViewModel : BaseAndroidViewModel(){

    //当前请求的pageNum
    var nextPageNum = 0L

    /**
     * Posting the same page number again still starts a new request, because the repository
     * returns a new LiveData on each call.
     */
    val fetchConsultationOtherListPageNum = MutableLiveData<Long>()

    private val consultationOtherRepository by lazy { ConsultationOtherRepository() }

    val  consultationOtherListResponse : LiveData<Resource<ConsultationOtherListResponseData>> = Transformations.switchMap(fetchConsultationOtherListPageNum) {
        when (it) {
            //如果是null ，不走请求
            null->{
                AbsentLiveData.create()
            }
            else->{
                // The page number is sent as its decimal string; for example, 2L becomes "2".
                consultationOtherRepository.fetchConsultationOtherList(ConsultationOtherListRequestBean(it.toString()))
            }
        }

    }


}

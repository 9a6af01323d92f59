/*
 * Holds the paging state for one patient's consultation list. Each page number posted to
 * fetchPatientConsultationPageNum is turned into a repository fetch through switchMap, so
 * fetchPatientConsultationResponse follows the latest page requested. patientId must be set before
 * a page number is posted.
 */
package com.vellalor.doctorplus.ui.home.history.patient.inquirylist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.history.patient.inquirylist.bean.FetchPatientConsultationRequestBean
import com.vellalor.doctorplus.ui.home.history.patient.inquirylist.bean.PatientConsultationResponseData

class PatientInquiryListViewModel : BaseAndroidViewModel() {

    var patientId: Long = 0

    /**
     * 下一页的页码
     */
    var nextPageNum:Long=0

    private val patientInquiryListRepository = PatientInquiryListRepository()

    val fetchPatientConsultationPageNum=MutableLiveData<Long>()


    /*下面为响应数据相关*/
    val fetchPatientConsultationResponse: LiveData<Resource<PatientConsultationResponseData>> = Transformations.switchMap(fetchPatientConsultationPageNum) { pageNum->
        if (pageNum==null){
            // A null page number yields an empty LiveData, so no request is made.
            AbsentLiveData.create()
        }else{
            // patientId is read when the switch fires. For example, patientId 42 and page 3 build
            // the bean ("42", "3", "20").
            patientInquiryListRepository.fetchPatientConsultation( FetchPatientConsultationRequestBean(patientId.toString(), pageNum.toString()))
        }

    }

}

/*
 * Drives paged loading of a patient's Rx history. The screen sets patientId, recreateType and
 * consultationId, then posts a page number to fetchPatientRxHistoryPageNum. switchMap turns each
 * page number into a new repository request built from the field values at that moment.
 */
package com.vellalor.doctorplus.ui.chatinquiry.rxhistory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.bean.FetchPatientRxHistoryRequestBean
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.bean.PatientRxHistoryResponseData

class RxHistoryViewModel : BaseAndroidViewModel() {

    private val rxHistoryRepository: RxHistoryRepository by lazy { RxHistoryRepository() }

    var patientId: Long = 0
    var nextPageNum: Long = 0

    /**
     * 0：代表全部
     * 1：代表处方（西药方）
     * 2：代表方剂（中药方）
     */
    var recreateType = 0
    var consultationId: Long = 0

    val fetchPatientRxHistoryPageNum: MutableLiveData<Long> = MutableLiveData()
    val fetchPatientRxHistoryResponse: LiveData<Resource<PatientRxHistoryResponseData>> =
        Transformations.switchMap(fetchPatientRxHistoryPageNum) {
            // Posting a new page number drops the previous request, and posting null gives
            // AbsentLiveData.
            if (it == null) {
                AbsentLiveData.create()
            } else {
                rxHistoryRepository.fetchPatientRxHistory(
                    FetchPatientRxHistoryRequestBean(
                        patientId.toString(),
                        it.toString(),
                        when (recreateType) {
                            1 -> "2"
                            2 -> "1"
                            else -> "0"
                        },
                        if (consultationId == 0L) null else consultationId.toString()
                    )
                )
            }
        }
}

/*
 * Turns two trigger LiveData into the QR code and doctor info result streams that the activity
 * observes. Each switchMap maps a trigger value to a repository LiveData. A null trigger maps to
 * AbsentLiveData.create() instead of a request. Each new non-null value starts a fresh request,
 * and switchMap stops forwarding the previous source. The activity sets both triggers to true in
 * initView.
 */
package com.vellalor.doctorplus.ui.home.homepage.showqrcode

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.homepage.showqrcode.bean.DoctorQrCodeData
import com.vellalor.doctorplus.ui.home.mine.MineRepository
import com.vellalor.doctorplus.ui.home.mine.bean.DoctorInfoResponseData

class ShowQrCodeViewModel : BaseAndroidViewModel() {
    private val showQrCodeRepository = ShowQrCodeRepository()
    private val mineRepository = MineRepository()
    val startGetQrcode = MutableLiveData<Boolean>()
    val startFetchDoctorInfo = MutableLiveData<Boolean>()
    val qrCodeResponse: LiveData<Resource<DoctorQrCodeData>>
    val doctorInfoResponse: LiveData<Resource<DoctorInfoResponseData>>

    init {
        // The trigger's Boolean value itself is ignored; only whether it is null matters, so
        // setting false would also start a request.
        qrCodeResponse = Transformations.switchMap(startGetQrcode) {
            if (it == null) AbsentLiveData.create()
            else showQrCodeRepository.getQrCode()
        }
        doctorInfoResponse = Transformations.switchMap(startFetchDoctorInfo) {
            if (it == null) AbsentLiveData.create()
            else mineRepository.fetchDoctorInfo()
        }
    }
}

/*
 * Builds a NetworkBoundResource whose createCall sends an empty BaseRequestBean converted to a
 * map. Its success and failure hooks do nothing, so callers get the result only through the
 * LiveData returned by asLiveData(). Each call to getQrCode creates a new resource and a new
 * request.
 */
package com.vellalor.doctorplus.ui.home.homepage.showqrcode

import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.ui.home.homepage.showqrcode.bean.DoctorQrCodeData
import com.vellalor.doctorplus.util.BeanUtil

class ShowQrCodeRepository: BaseRepository() {
    fun getQrCode() = object : NetworkBoundResource<DoctorQrCodeData, RealResponseBody<DoctorQrCodeData>>() {
        override fun createCall() = ApiManager.getDoctorplusApi().getDoctorQrCode(BeanUtil.beanToMap(BaseRequestBean()))

        override fun onFetchFailed() {}

        override fun onFetchSuccess(item: DoctorQrCodeData) {

        }

    }.asLiveData()
}

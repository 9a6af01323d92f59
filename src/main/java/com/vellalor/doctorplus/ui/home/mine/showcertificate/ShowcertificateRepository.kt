/*
 * Loads certificate data from the doctorplus API as LiveData of Resource, wrapping the call in a
 * NetworkBoundResource typed on MycertificateResponseData. Each call of fetchMycertificate builds
 * a new resource object.
 */
package com.vellalor.doctorplus.ui.home.mine.showcertificate

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.ui.home.mine.showcertificate.bean.MycertificateResponseData
import com.vellalor.doctorplus.util.BeanUtil

class ShowcertificateRepository : BaseRepository() {

    fun fetchMycertificate() = object : NetworkBoundResource<MycertificateResponseData, RealResponseBody<MycertificateResponseData>>() {
        // The success and failure hooks are empty, so the data reaches callers only through the
        // returned LiveData.
        override fun onFetchSuccess(item: MycertificateResponseData) {

        }

        override fun onFetchFailed() {

        }

        // The parameters are only a map converted from a default BaseRequestBean.
        override fun createCall(): LiveData<ApiResponse<RealResponseBody<MycertificateResponseData>>> =
                 ApiManager.doctorplusApi.fetchMycertificate(BeanUtil.beanToMap(BaseRequestBean()))
    }.asLiveData()


}

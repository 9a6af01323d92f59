/*
 * Submits the certificate request bean by converting it to a map with BeanUtil and calling
 * ApiManager's postCertificate through a NetworkBoundResource, whose result reaches the caller
 * only as the returned LiveData.
 */
package com.vellalor.doctorplus.ui.register.certificate

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.register.certificate.bean.PostCertificateRequestBean
import com.vellalor.doctorplus.util.BeanUtil

class CertificateRegisterRepository : BaseRepository() {

    fun postCertificate(requestBean: PostCertificateRequestBean): LiveData<Resource<Any>> {
        return object :
            NetworkBoundResource<Any, RealResponseBody<Any>>() {

            /**
             * Both fetch hooks are empty, so a success or failure causes no side effect here
             * beyond the Resource emitted to observers.
             */
            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: Any) {
            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                // Uses the requestBean passed to postCertificate, converted when the call is
                // created.
                return ApiManager.doctorplusApi.postCertificate(BeanUtil.beanToMap(requestBean))
            }
        }.asLiveData()
    }
}

/*
 * Wraps three registration-related server requests as LiveData streams: sending an SMS code,
 * fetching the user agreement and checking whether a phone number exists. Each method builds an
 * anonymous NetworkBoundResource whose createCall assembles a parameter map and calls
 * ApiManager.doctorplusApi. Each method then returns that object's asLiveData() result as a
 * Resource stream. The success and failure hooks have empty bodies, so callers only see what the
 * Resource stream carries. Every call to one of these methods constructs a new resource object of
 * its own.
 */
package com.vellalor.doctorplus.ui.register

import androidx.lifecycle.LiveData

import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.register.bean.PostCheckMobileResponseData
import com.vellalor.doctorplus.ui.register.bean.UserAgreementResponseData
import com.vellalor.doctorplus.util.BeanUtil

class RegisterRepository : BaseRepository() {

    /**
     * 获取短信验证码
     */
    fun postSendSmsCode(userPhone: String): LiveData<Resource<Any>> {
        // Any is used as the payload type, so the response body is not mapped onto a dedicated
        // bean for this request.
        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
            override fun onFetchSuccess(item: Any) {

            }

            override fun onFetchFailed() {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                // The map carries only the mobile key. It is not built from BaseRequestBean,
                // unlike the parameters of the other two requests.
                val map = mutableMapOf<String, Any>().apply {
                    put("mobile", userPhone)
                }
                return ApiManager.doctorplusApi.postSendSmsCode(map)
            }
        }.asLiveData()
    }

    /**
     * 获取用户协议
     */
    fun fetchUserAgreement(): LiveData<Resource<UserAgreementResponseData>> {
        return object : NetworkBoundResource<UserAgreementResponseData, RealResponseBody<UserAgreementResponseData>>() {

            override fun onFetchSuccess(item: UserAgreementResponseData) {
            }

            override fun onFetchFailed() {
            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<UserAgreementResponseData>>> {
                // BaseRequestBean is converted to a map and sent as-is, since the agreement
                // request takes no caller input.
                return ApiManager.doctorplusApi.fetchUserAgreement(BeanUtil.beanToMap(BaseRequestBean()))
            }
        }.asLiveData()
    }

    /**
     * 校验手机号是否存在
     */
    fun postCheckMobile(mobile: String): LiveData<Resource<PostCheckMobileResponseData>> {
        return object : NetworkBoundResource<PostCheckMobileResponseData, RealResponseBody<PostCheckMobileResponseData>>() {

            override fun onFetchSuccess(item: PostCheckMobileResponseData) {
            }

            override fun onFetchFailed() {
            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<PostCheckMobileResponseData>>> {
                // apply adds the mobile key to the map produced by BeanUtil.beanToMap, then passes
                // that same map on as the request parameters.
                return ApiManager.doctorplusApi.postCheckMobile(BeanUtil.beanToMap(BaseRequestBean()).apply {
                    put("mobile",mobile)
                })
            }
        }.asLiveData()
    }
}

/*
 * Sends SMS-code and password logins through NetworkBoundResource. Each call builds a one-off
 * resource whose createCall turns the request bean into a map for the API, and whose success hook
 * saves the returned app_token through NonCachedSharedPreferencesManager. Each method returns the
 * LiveData from asLiveData, which LoginViewModel exposes through switchMap.
 */
package com.vellalor.doctorplus.ui.login

import androidx.lifecycle.LiveData

import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.login.bean.LoginResponseData
import com.vellalor.doctorplus.ui.login.bean.PostPasswordLoginRequestBean
import com.vellalor.doctorplus.ui.login.bean.PostSmsLoginRequestBean
import com.vellalor.doctorplus.util.BeanUtil
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager

class LoginRepository : BaseRepository() {
    fun postSmsLogin(requestBean: PostSmsLoginRequestBean): LiveData<Resource<LoginResponseData>> {
        return object : NetworkBoundResource<LoginResponseData, RealResponseBody<LoginResponseData>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<LoginResponseData>>> {
                return ApiManager.getDoctorplusApi().postSmsLogin(BeanUtil.beanToMap(requestBean))
            }

            override fun onFetchSuccess(item: LoginResponseData?) {
                // If the response or its app_token is null, storing is skipped and any token
                // already saved stays as it was.
                item?.app_token?.run { NonCachedSharedPreferencesManager.setToken(this) }
            }

            override fun onFetchFailed() {
            }
        }.asLiveData()
    }

    /**
     * This follows the same flow as postSmsLogin, and only the endpoint and request bean differ,
     * so any change to token handling must be made in both places.
     */
    fun postPasswordLogin(requestBean: PostPasswordLoginRequestBean): LiveData<Resource<LoginResponseData>> {
        return object : NetworkBoundResource<LoginResponseData, RealResponseBody<LoginResponseData>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<LoginResponseData>>> {
                return ApiManager.getDoctorplusApi().postPasswordLogin(BeanUtil.beanToMap(requestBean))
            }

            override fun onFetchSuccess(item: LoginResponseData?) {
                item?.app_token?.run { NonCachedSharedPreferencesManager.setToken(this) }
            }

            override fun onFetchFailed() {
            }
        }.asLiveData()
    }
}

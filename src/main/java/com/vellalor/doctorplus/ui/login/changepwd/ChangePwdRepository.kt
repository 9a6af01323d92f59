/*
 * Sends a password reset by SMS code and exposes the outcome as LiveData of Resource wrapping
 * ChangePwdResponseData. The request bean is turned into a map and passed to the API, and
 * NetworkBoundResource turns that call into status updates callers can observe.
 */
package com.vellalor.doctorplus.ui.login.changepwd

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.util.BeanUtil

/**
 * Repository重置密码
 */
class ChangePwdRepository : BaseRepository() {

    /**
     * 重置密码
     */
    fun changePwdByCode(requestBean: ChangePwdRequestBean)
            : LiveData<Resource<ChangePwdResponseData>> {

        // The success and failure hooks are empty, so nothing is stored locally. Callers see the
        // result only through the returned LiveData.
        return object :
            NetworkBoundResource<ChangePwdResponseData, RealResponseBody<ChangePwdResponseData>>() {

            override fun onFetchSuccess(item: ChangePwdResponseData) {

            }

            override fun onFetchFailed() {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<ChangePwdResponseData>>> {
                return ApiManager.doctorplusApi.changePwdByCode(BeanUtil.beanToMap(requestBean))
            }
        }.asLiveData()
    }
}

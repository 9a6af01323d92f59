/*
 * Sends a logout request to the doctorplus API and returns its outcome as LiveData by wrapping the
 * call in a NetworkBoundResource. The success and failure hooks do nothing, so callers see the
 * result only through the returned LiveData.
 */
package com.vellalor.doctorplus.ui.home.mine.setting

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.util.BeanUtil

class SettingRepository : BaseRepository() {

    fun postLogout() = object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
        override fun onFetchSuccess(item: Any) = Unit

        override fun onFetchFailed() = Unit

        override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
            // Logout sends no fields of its own; the parameters are a map built from a freshly
            // constructed BaseRequestBean.
            val param = BeanUtil.beanToMap(BaseRequestBean())
            return ApiManager.doctorplusApi.postLogout(param)
        }
    }.asLiveData()

}

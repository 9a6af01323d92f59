/*
 * Builds a LiveData stream of the grouped patient list by wrapping one API call in a
 * NetworkBoundResource. The call's parameters come from a BaseRequestBean flattened by BeanUtil
 * into a map. The success and failure hooks are empty, so callers see only what asLiveData emits.
 */
package com.vellalor.doctorplus.ui.home.history

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.history.bean.MyPatientByGroupResponseData
import com.vellalor.doctorplus.util.BeanUtil

class HistoryRepository : BaseRepository() {

    fun fetchMyPatientByGroup(): LiveData<Resource<MyPatientByGroupResponseData>> {
        return object :
            NetworkBoundResource<MyPatientByGroupResponseData, RealResponseBody<MyPatientByGroupResponseData>>() {
            override fun onFetchFailed() {
            }

            override fun onFetchSuccess(item: MyPatientByGroupResponseData?) {
            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<MyPatientByGroupResponseData>>> {
                // Only a bare BaseRequestBean is sent, so the request carries just the fields that
                // base bean defines.
                val parameters = BaseRequestBean()
                return ApiManager.doctorplusApi.fetchMyPatientByGroup(BeanUtil.beanToMap(parameters))
            }
        }.asLiveData()
    }
}

/*
 * Requests the follow-up description data from doctorplusApi and hands it back as LiveData wrapped
 * in Resource. It does this through a NetworkBoundResource whose only real work is building the
 * call.
 */
package com.vellalor.doctorplus.ui.make.appenddesc

import androidx.lifecycle.LiveData

import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.make.appenddesc.bean.DoctorAdviceResponseData
import com.vellalor.doctorplus.util.BeanUtil

class AppendDescRepository : BaseRepository() {

    ///获取追问描述信息
    fun fetchDoctorAdvice(): LiveData<Resource<DoctorAdviceResponseData>> {
        // Each call builds a new NetworkBoundResource, so every caller gets a separate LiveData
        // for its own request.
        return object : NetworkBoundResource<DoctorAdviceResponseData, RealResponseBody<DoctorAdviceResponseData>>() {

            /**
             * Both hooks are empty, so success and failure leave no side effect here, and the
             * outcome shows only in the returned Resource.
             */
            override fun onFetchFailed() {}

            override fun onFetchSuccess(item: DoctorAdviceResponseData?) {}

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<DoctorAdviceResponseData>>> {
                // The request body is a freshly constructed BaseRequestBean turned into a map by
                // BeanUtil, so it carries only what that default bean holds.
                return ApiManager.doctorplusApi.fetchDoctorAdvice(BeanUtil.beanToMap(BaseRequestBean()))
            }

        }.asLiveData()
    }
}

/*
 * Fetches income detail records. fetchDoctorGetDetail flattens the given request bean into a
 * parameter map and passes it to the doctorplus API inside a NetworkBoundResource, returning
 * LiveData that carries the Resource states of that one call.
 */
package com.vellalor.doctorplus.ui.home.mine.income.detail

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.mine.income.detail.bean.DoctorGetDetailRequestBean
import com.vellalor.doctorplus.ui.home.mine.income.detail.bean.DoctorGetDetailResponseData
import com.vellalor.doctorplus.util.BeanUtil

class IncomeDetailRepository : BaseRepository() {
    //根据类型获取明细
    fun fetchDoctorGetDetail(requestBean: DoctorGetDetailRequestBean): LiveData<Resource<DoctorGetDetailResponseData>> {
        // A new object is built on every call, so each call makes its own request. The success and
        // failure hooks are empty, so the Resource is the only outcome.
        return object : NetworkBoundResource<DoctorGetDetailResponseData, RealResponseBody<DoctorGetDetailResponseData>>() {
            override fun onFetchSuccess(item: DoctorGetDetailResponseData) {
            }

            override fun onFetchFailed() {
            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<DoctorGetDetailResponseData>>> {
                val params = BeanUtil.beanToMap(requestBean)
                return ApiManager.getDoctorplusApi().fetchDoctorGetDetail(params)
            }
        }.asLiveData()
    }
}

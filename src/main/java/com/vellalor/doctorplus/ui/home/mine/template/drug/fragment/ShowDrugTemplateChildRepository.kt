/*
 * Builds the delete and add drug template calls, each as a NetworkBoundResource whose createCall
 * sends a map of request fields to the API, and returns the result as LiveData of Resource. The
 * failure and success hooks are empty, so nothing is stored here; the caller reads the outcome
 * only from the returned LiveData.
 */
package com.vellalor.doctorplus.ui.home.mine.template.drug.fragment

import androidx.lifecycle.LiveData

import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.mine.template.drug.fragment.bean.AddDrugTemplateRequestBean
import com.vellalor.doctorplus.util.BeanUtil

class ShowDrugTemplateChildRepository : BaseRepository() {
    fun postDeleteDrugTemplate(code: String): LiveData<Resource<Any>> {
        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: Any) {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                // The delete map starts from the fields of a fresh BaseRequestBean and adds
                // "code", so the template code is sent alongside whatever common fields that bean
                // carries.
                val map = BeanUtil.beanToMap(BaseRequestBean())
                map["code"] = code
                return ApiManager.getDoctorplusApi().postDeleteDrugTemplate(map)
            }
        }.asLiveData()
    }

    fun postAddDrugTemplate(requestBean: AddDrugTemplateRequestBean): LiveData<Resource<Any>> {
        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: Any) {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                // The add call converts the caller's bean directly, without the BaseRequestBean
                // fields the delete call starts from.
                return ApiManager.getDoctorplusApi()
                    .postAddDrugTemplate(BeanUtil.beanToMap(requestBean))
            }
        }.asLiveData()
    }
}

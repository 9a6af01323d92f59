/*
 * Wraps the add-patient-to-group API call in a NetworkBoundResource and exposes its result as
 * LiveData<Resource<Any>>.
 */
package com.vellalor.doctorplus.ui.home.history.change

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.history.change.bean.AddPatientToGroupRequestBean
import com.vellalor.doctorplus.util.BeanUtil

class ChangePatientGroupRepository: BaseRepository() {
    fun postAddPatientToGroup(
        requestBean: AddPatientToGroupRequestBean
    ): LiveData<Resource<Any>> {
        // Both fetch hooks are empty, so nothing is stored or cleaned up locally. The response
        // reaches the caller only through the returned LiveData.
        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
            override fun onFetchSuccess(item: Any) {}

            /**
             * The request bean is flattened by BeanUtil.beanToMap before being passed to the API
             * method.
             */
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> =
                ApiManager.doctorplusApi.postAddPatientToGroup(BeanUtil.beanToMap(requestBean))

            override fun onFetchFailed() {}
        }.asLiveData()
    }
}

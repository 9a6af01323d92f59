/*
 * Fetches a medicine's default specification from the Doctorplus API and hands the caller a
 * LiveData of Resource. Each call to fetchDefaultSpec builds a new anonymous NetworkBoundResource,
 * whose createCall turns the request bean into the API call, and returns that object's asLiveData
 * stream. The repository keeps no state between calls.
 */
package com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.bean.DefaultSpecResponseData
import com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.bean.FetchDefaultSpecRequestBean
import com.vellalor.doctorplus.util.BeanUtil

class AddWesternMedicineRepository {

    fun fetchDefaultSpec(requestBean: FetchDefaultSpecRequestBean): LiveData<Resource<DefaultSpecResponseData>> {
        return object :
            NetworkBoundResource<DefaultSpecResponseData, RealResponseBody<DefaultSpecResponseData>>() {
            /**
             * Both fetch callbacks have empty bodies, so the outcome reaches the caller only
             * through the returned LiveData.
             */
            override fun onFetchFailed() {
            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<DefaultSpecResponseData>>> {
                // The request bean is first flattened by BeanUtil.beanToMap, and the result is
                // passed as the API method's argument.
                return ApiManager.getDoctorplusApi()
                    .fetchDefaultSpec(BeanUtil.beanToMap(requestBean))
            }

            override fun onFetchSuccess(item: DefaultSpecResponseData?) {
            }
        }.asLiveData()
    }

}

/*
 * Deletes one prescription template on the server. postDeleteRxTemplate turns a BaseRequestBean
 * into a map with BeanUtil, adds the template id, and runs the call through NetworkBoundResource.
 * The result comes back as LiveData of Resource, which the view model passes on to its observers.
 */
package com.vellalor.doctorplus.ui.home.mine.template.rx.fragment

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.util.BeanUtil

class ShowRxTemplateChildRepository : BaseRepository() {

    fun postDeleteRxTemplate(rxId: Long): LiveData<Resource<Any>> {
        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
            /**
             * Both hooks are empty, so the caller sees the outcome only through the returned
             * LiveData.
             */
            override fun onFetchSuccess(item: Any) {
            }

            override fun onFetchFailed() {
            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                val requestBody = BeanUtil.beanToMap(BaseRequestBean())
                // The id is sent as a string entry in the request map.
                requestBody["rxId"] = rxId.toString()

                return ApiManager.doctorplusApi.postDeleteRxTemplate(requestBody)
            }
        }.asLiveData()
    }

}

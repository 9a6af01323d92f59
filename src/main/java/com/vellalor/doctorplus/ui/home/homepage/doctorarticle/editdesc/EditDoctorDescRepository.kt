/*
 * Sends edits of the doctor's description and of the doctor's specialty. Both methods follow one
 * pattern. They build a request map from a fresh BaseRequestBean, put the text under "content",
 * post it through ApiManager.doctorplusApi and wrap the call as Resource LiveData with
 * NetworkBoundResource. The only difference between them is the API method they call.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorarticle.editdesc

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.util.BeanUtil

class EditDoctorDescRepository : BaseRepository() {

    /**
     * 编辑医生简介
     */
    fun postEditDoctorDesc(content: String): LiveData<Resource<Any>> {
        // A new NetworkBoundResource is made per call, so each post is its own request. The body
        // is typed Any because callers read only its status and message.
        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                val map = BeanUtil.beanToMap(BaseRequestBean())
                // The text is sent unchanged; the Activity has already rejected empty text.
                map["content"] = content
                return ApiManager.doctorplusApi.postEditDoctorDesc(map)
            }

            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: Any) {
            }
        }.asLiveData()
    }

    /**
     * 编辑医生擅长
     */
    fun postEditDoctorProfessional(content: String): LiveData<Resource<Any>> {
        // Has the same shape as postEditDoctorDesc, so any change to the request map must be made
        // in both methods.
        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                val map = BeanUtil.beanToMap(BaseRequestBean())
                map["content"] = content
                return ApiManager.doctorplusApi.postEditDoctorProfessional(map)
            }

            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: Any) {
            }
        }.asLiveData()
    }
}

/*
 * Sends the user's feedback text to the server. postAppSuggestion builds a request map from a
 * fresh BaseRequestBean plus the text, and a NetworkBoundResource runs the call and reports its
 * progress as LiveData of Resource.
 */
package com.vellalor.doctorplus.ui.home.mine.feedback

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.util.BeanUtil

/**
 * 意见反馈
 */
class FeedbackRepository : BaseRepository() {
    //提交意见
    fun postAppSuggestion(content: String): LiveData<Resource<Any>> {
        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
            override fun onFetchSuccess(item: Any) {
            }

            override fun onFetchFailed() {
            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                val params = BeanUtil.beanToMap(BaseRequestBean())
                // Set after the bean's own fields, so this text replaces any field that has the
                // same key.
                params["content"] = content
                return ApiManager.getDoctorplusApi().postAppSuggestion(params)
            }
        }.asLiveData()
    }
}

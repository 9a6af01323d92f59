/*
 * Wraps two server requests, for evaluation tags and for comments, in NetworkBoundResource objects
 * and returns each as LiveData of Resource. Each request turns its bean into a map with
 * BeanUtil.beanToMap. Tags use a plain BaseRequestBean, while comments use the caller's
 * FetchEvaluationCommentsRequestBean. The failure and success hooks are empty, so results reach
 * callers only through the returned LiveData, where the activity checks the status. Each call
 * creates a new object, so every trigger from the view model gets its own request.
 */
package com.vellalor.doctorplus.ui.home.mine.evaluation

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.mine.evaluation.bean.EvaluationCommentsResponseData
import com.vellalor.doctorplus.ui.home.mine.evaluation.bean.EvaluationTagResponseData
import com.vellalor.doctorplus.ui.home.mine.evaluation.bean.FetchEvaluationCommentsRequestBean
import com.vellalor.doctorplus.util.BeanUtil

class EvaluationRepository : BaseRepository() {

    /**
     * 获取评价标签
     */
    fun fetchEvaluationTag(): LiveData<Resource<EvaluationTagResponseData>> {
        return object : NetworkBoundResource<EvaluationTagResponseData, RealResponseBody<EvaluationTagResponseData>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<EvaluationTagResponseData>>> {
                return ApiManager.doctorplusApi.fetchEvaluationTag(BeanUtil.beanToMap(BaseRequestBean()))
            }

            /**
             * Left empty on purpose: errors reach observers as an ERROR status, not through this
             * hook.
             */
            override fun onFetchFailed() {
            }

            override fun onFetchSuccess(item: EvaluationTagResponseData?) {
            }
        }.asLiveData()
    }


    /**
     * 获取评论内容
     */
    fun fetchEvaluationComments(requestBean: FetchEvaluationCommentsRequestBean): LiveData<Resource<EvaluationCommentsResponseData>> {
        return object : NetworkBoundResource<EvaluationCommentsResponseData, RealResponseBody<EvaluationCommentsResponseData>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<EvaluationCommentsResponseData>>> {
                // The page and label inside requestBean were fixed when the view model built it,
                // not when this call runs.
                return ApiManager.doctorplusApi.fetchEvaluationComments(BeanUtil.beanToMap(requestBean))
            }

            override fun onFetchFailed() {
            }

            override fun onFetchSuccess(item: EvaluationCommentsResponseData?) {
            }
        }.asLiveData()
    }
}

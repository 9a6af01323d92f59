/*
 * Builds a network-bound LiveData for one tactic's detail. The request map starts from a
 * BaseRequestBean converted by BeanUtil and then gets the id as a string. The Resource it emits is
 * what TacticDetailViewModel exposes to the screen.
 */
package com.vellalor.doctorplus.ui.tactic.detail

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.tactic.detail.bean.TacticDetailResponseData
import com.vellalor.doctorplus.util.BeanUtil

/**
 * Fetches one tactic in full.
 */
class TacticDetailRepository : BaseRepository() {

    fun fetchTacticDetail(id: Long): LiveData<Resource<TacticDetailResponseData>> {
        return object : NetworkBoundResource<TacticDetailResponseData, RealResponseBody<TacticDetailResponseData>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<TacticDetailResponseData>>> {
                // Common request fields go in first. The put below replaces any value already
                // stored under "id".
                val map = BeanUtil.beanToMap(BaseRequestBean())
                map["id"] = id.toString()
                return ApiManager.doctorplusApi.fetchTacticDetail(map)
            }

            /**
             * Nothing is saved or cleaned up on either outcome; the screen reacts only to the
             * Resource status.
             */
            override fun onFetchFailed() {
            }

            override fun onFetchSuccess(item: TacticDetailResponseData) {
            }
        }.asLiveData()
    }
}

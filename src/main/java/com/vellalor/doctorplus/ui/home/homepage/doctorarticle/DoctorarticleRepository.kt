/*
 * Builds the two network requests behind the doctor article list: a paged fetch and a delete by
 * id. Each one wraps an ApiManager call in a NetworkBoundResource and returns its LiveData of
 * Resource, which carries status, data and message to the view model. The success and failure
 * hooks are left empty, so nothing is cached or saved here. Request parameters start from a map of
 * a fresh BaseRequestBean, and the call-specific keys are added to it.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorarticle

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.bean.DoctorArticleResponseData
import com.vellalor.doctorplus.util.BeanUtil

class DoctorarticleRepository : BaseRepository() {

    /**
     * pageSize is sent as a string and defaults to 20 items; pageNum is converted to a string for
     * the map.
     */
    fun fetchDoctorArticle(pageNum: Long, pageSize: String = "20"): LiveData<Resource<DoctorArticleResponseData>> {

        return object : NetworkBoundResource<DoctorArticleResponseData, RealResponseBody<DoctorArticleResponseData>>() {

            override fun onFetchSuccess(item: DoctorArticleResponseData?) {

            }

            override fun onFetchFailed() {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<DoctorArticleResponseData>>> {

                // The common fields come from BaseRequestBean; pageNum and pageSize are put in
                // afterwards and replace any keys with the same names.
                val map = BeanUtil.beanToMap(BaseRequestBean())
                map["pageNum"] = pageNum.toString()
                map["pageSize"] = pageSize

                return ApiManager.doctorplusApi.fetchDoctorArticle(map)
            }

        }.asLiveData()

    }

    fun postDeleteDoctorArticle(id: Long): LiveData<Resource<Any>> {

        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {

            override fun onFetchSuccess(item: Any?) {

            }

            override fun onFetchFailed() {

            }

            /**
             * The article id goes into the map as a string under "id".
             */
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {

                val map = BeanUtil.beanToMap(BaseRequestBean())
                map["id"] = id.toString()

                return ApiManager.doctorplusApi.postDeleteDoctorArticle(map)
            }

        }.asLiveData()

    }
}

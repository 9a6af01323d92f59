/*
 * Builds the LiveData stream for one doctor article's details. The request map is made from a
 * fresh BaseRequestBean plus the article id and sent through ApiManager.doctorplusApi.
 * NetworkBoundResource wraps the call so callers receive it as Resource LiveData via asLiveData.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorarticle.detail

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.bean.DoctorArticleDetailResponseData
import com.vellalor.doctorplus.util.BeanUtil

class DoctorarticleDetailRepository: BaseRepository() {

    /**
     * 医生文章详情
     */
    fun fetchDoctorArticleDetail(articleId: Long): LiveData<Resource<DoctorArticleDetailResponseData>> {
        // A new anonymous NetworkBoundResource is made on every call, so each fetch has its own
        // request and its own LiveData.
        return object : NetworkBoundResource<DoctorArticleDetailResponseData, RealResponseBody<DoctorArticleDetailResponseData>>() {

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<DoctorArticleDetailResponseData>>> {
                val map = BeanUtil.beanToMap(BaseRequestBean())
                // The id is sent as a decimal string under key "id", so 42L becomes "42". It is
                // set after the base fields, so it replaces any base entry with the same key.
                map["id"] = articleId.toString()
                return ApiManager.doctorplusApi.fetchDoctorArticleDetail(map)
            }

            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: DoctorArticleDetailResponseData) {
            }
        }.asLiveData()
    }
}

/*
 * Fetches one page of booked video consultations by building a request map and passing it to a
 * NetworkBoundResource, whose LiveData reports the page as a Resource. Each call creates a new
 * resource, and the page number is the only part of the request that changes.
 */
package com.vellalor.doctorplus.ui.videoinquiry.book

import androidx.lifecycle.LiveData

import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.videoinquiry.book.bean.ConsultationBookListResponseData
import com.vellalor.doctorplus.util.BeanUtil

class VideoinquiryBookListRepository : BaseRepository() {
    fun fetchConsultationBookList(nextPageNum: Int): LiveData<Resource<ConsultationBookListResponseData>> {

        return object : NetworkBoundResource<ConsultationBookListResponseData, RealResponseBody<ConsultationBookListResponseData>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<ConsultationBookListResponseData>>> {
                // Starts from the fields of a default BaseRequestBean, then writes page size, type
                // and page number over them as strings; for example, nextPageNum 3 sends pageNum
                // "3" with pageSize "20".
                val body = BeanUtil.beanToMap(BaseRequestBean()).apply {
                    set("pageSize", "20")
                    set("type", "2") //1:图文问诊 2:视频问诊
                    set("pageNum", nextPageNum.toString())
                }
                return ApiManager.doctorplusApi.fetchConsultationBookList(body)
            }

            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: ConsultationBookListResponseData) {

            }
        }.asLiveData()
    }
}

/*
 * Wraps the doctor-side chat-inquiry server calls as LiveData of Resource: accepting, cancelling
 * and completing an order, listing, adding and deleting stock phrases, and loading a
 * consultation's comment. Every method builds a fresh anonymous NetworkBoundResource. Its
 * createCall flattens a request bean into a map with BeanUtil.beanToMap and passes that map to the
 * matching ApiManager.doctorplusApi endpoint. The success and failure hooks are empty, so callers
 * learn the outcome only through the LiveData returned by asLiveData. Each call gets its own
 * resource object, and the repository keeps no fields of its own.
 */
package com.vellalor.doctorplus.ui.chatinquiry.detail

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.CommentByIdResponseData
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.OrderRequestBean
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.PhrasesResponseData
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.PostAddPhrasesRequestBean
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.PostCancelOrderRequestBean
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.PostDeletePhrasesRequestBean
import com.vellalor.doctorplus.util.BeanUtil

class ChatinquiryDetailRepository : BaseRepository() {
    /**
     * Sends whatever fields OrderRequestBean holds to the accept endpoint. The payload is typed
     * Any, so callers can only tell success from failure through the Resource status.
     */
    fun postAcceptOrder(requestBean: OrderRequestBean): LiveData<Resource<Any>> {
        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                return ApiManager.doctorplusApi.postAcceptOrder(BeanUtil.beanToMap(requestBean))
            }

            /**
             * Left empty, so no side effect runs on success and the returned Resource alone
             * carries the result.
             */
            override fun onFetchSuccess(item: Any) {
            }

            override fun onFetchFailed() {
            }

        }.asLiveData()
    }
    /**
     * Cancel takes its own bean type, so its map can carry different fields from the one built for
     * accept and complete.
     */
    fun postCancelOrder(requestBean: PostCancelOrderRequestBean): LiveData<Resource<Any>> {
        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                return ApiManager.doctorplusApi.postCancelOrder(BeanUtil.beanToMap(requestBean))
            }

            override fun onFetchSuccess(item: Any) {
            }

            override fun onFetchFailed() {
            }

        }.asLiveData()
    }

    /**
     * Builds the same kind of map as postAcceptOrder from an OrderRequestBean; only the endpoint
     * differs.
     */
    fun postCompleteOrder(requestBean: OrderRequestBean): LiveData<Resource<Any>> {
        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                return ApiManager.doctorplusApi.postCompleteOrder(BeanUtil.beanToMap(requestBean))
            }

            override fun onFetchSuccess(item: Any) {
            }

            override fun onFetchFailed() {
            }

        }.asLiveData()
    }

    fun fetchDoctorPhrase(): LiveData<Resource<PhrasesResponseData>> {
        return object : NetworkBoundResource<PhrasesResponseData, RealResponseBody<PhrasesResponseData>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<PhrasesResponseData>>> {
                // Sends only the fields of a default BaseRequestBean, because the phrase list
                // needs no extra parameters.
                return ApiManager.doctorplusApi.fetchDoctorPhrase(BeanUtil.beanToMap(BaseRequestBean()))
            }

            override fun onFetchSuccess(item: PhrasesResponseData) {
            }

            override fun onFetchFailed() {
            }

        }.asLiveData()
    }

    fun postAddPhrases(phrases: String): LiveData<Resource<Any>> {
        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                // The raw text is wrapped as given, with no trimming and no check for a blank
                // phrase.
                return ApiManager.doctorplusApi.postAddPhrases(BeanUtil.beanToMap(PostAddPhrasesRequestBean(phrases)))
            }

            override fun onFetchSuccess(item: Any) {
            }

            override fun onFetchFailed() {
            }

        }.asLiveData()
    }

    fun postDeletePhrases(phrasesId: Long): LiveData<Resource<Any>> {
        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                // The id is sent as its decimal string, so 42L goes out as "42".
                return ApiManager.doctorplusApi.postDeletePhrases(BeanUtil.beanToMap(PostDeletePhrasesRequestBean(phrasesId.toString())))
            }

            override fun onFetchSuccess(item: Any) {
            }

            override fun onFetchFailed() {
            }

        }.asLiveData()
    }

    fun fetchCommentById(
        consultationId: Long
    ): LiveData<Resource<CommentByIdResponseData>> {
        return object : NetworkBoundResource<CommentByIdResponseData, RealResponseBody<CommentByIdResponseData>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<CommentByIdResponseData>>> {
                // The base fields are mapped first and the id is added afterwards. If the base map
                // already held a "consultationId" key, put replaces that value.
                val map = BeanUtil.beanToMap(BaseRequestBean())
                // Turns the Long into a string, so 1001L is sent as "1001".
                map.put("consultationId", consultationId.toString())
                return ApiManager.doctorplusApi.fetchCommentById(map)
            }

            override fun onFetchSuccess(item: CommentByIdResponseData) {
            }

            override fun onFetchFailed() {
            }

        }.asLiveData()
    }


}

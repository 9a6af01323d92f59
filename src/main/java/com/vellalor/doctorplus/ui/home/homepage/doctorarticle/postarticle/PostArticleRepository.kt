/*
 * Sends an article to the server, either as a new post or as an edit, and reports the request's
 * progress as LiveData of Resource. Each method turns the request bean into a map and wraps the
 * API call in a NetworkBoundResource. The success and failure hooks are empty, so callers see the
 * outcome only through the returned LiveData.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorarticle.postarticle

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.postarticle.bean.PostDoctorArticleRequestBean
import com.vellalor.doctorplus.util.BeanUtil

class PostArticleRepository : BaseRepository() {


    //发布文章
    fun postDoctorArticle(requestBean: PostDoctorArticleRequestBean): LiveData<Resource<Any>> {
        // A new NetworkBoundResource is built on each call, so every post starts its own request.
        // The result type is Any because the response body's content is not typed here.
        return object: NetworkBoundResource<Any, RealResponseBody<Any>>(){
            override fun onFetchFailed() {
            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                // BeanUtil turns the bean's fields into a map before the API call, so the endpoint
                // gets key-value pairs rather than the bean object.
                return ApiManager.doctorplusApi.postDoctorArticle(BeanUtil.beanToMap(requestBean))
            }

            override fun onFetchSuccess(item: Any) {
            }
        }.asLiveData()
    }

    //重新编辑发表的文章
    fun postReeditArticle(requestBean: PostDoctorArticleRequestBean): LiveData<Resource<Any>>{
        return object: NetworkBoundResource<Any, RealResponseBody<Any>>(){
            override fun onFetchFailed() {
            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                // This call is built the same way as in postDoctorArticle. Only the API endpoint
                // differs.
                return ApiManager.doctorplusApi.postReeditArticle(BeanUtil.beanToMap(requestBean))
            }

            override fun onFetchSuccess(item: Any) {
            }
        }.asLiveData()
    }


}

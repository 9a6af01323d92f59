/*
 * Builds the network calls for group management: one that fetches the group list and three that
 * delete, add or update a group. Each method returns the LiveData of an anonymous
 * NetworkBoundResource whose createCall turns a request bean into a parameter map with
 * BeanUtil.beanToMap and passes it to ApiManager.doctorplusApi. The success and failure hooks are
 * all empty, so callers read the outcome from the LiveData that asLiveData() returns. The methods
 * share no state, and each call builds a fresh request.
 */
package com.vellalor.doctorplus.ui.home.history.manage

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.history.manage.bean.GroupListResponseData
import com.vellalor.doctorplus.ui.home.history.manage.bean.UpdateGroupRequestBean
import com.vellalor.doctorplus.util.BeanUtil

class GroupManageRepository : BaseRepository() {

    //分组列表
    fun fetchGroupList(): LiveData<Resource<GroupListResponseData>> {
        return object :
            NetworkBoundResource<GroupListResponseData, RealResponseBody<GroupListResponseData>>() {
            override fun onFetchFailed() {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<GroupListResponseData>>> {
                // The list request sends only the fields of a new BaseRequestBean and adds no
                // filter or paging values of its own.
                return ApiManager.doctorplusApi.fetchGroupList(BeanUtil.beanToMap(BaseRequestBean()))
            }

            override fun onFetchSuccess(item: GroupListResponseData) {
            }

        }.asLiveData()
    }

    fun postDeleteGroup(id: Long): LiveData<Resource<Any>> {
        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
            override fun onFetchFailed() {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                val params = BeanUtil.beanToMap(BaseRequestBean())
                // The id goes into the map as its decimal text under the key "id", so 42L is sent
                // as "42".
                params["id"] = id.toString()
                return ApiManager.doctorplusApi.postDeleteGroup(params)
            }

            override fun onFetchSuccess(item: Any) {
            }

        }.asLiveData()
    }

    fun postAddGroup(groupsName: String): LiveData<Resource<Any>> {
        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
            override fun onFetchFailed() {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                val params = BeanUtil.beanToMap(BaseRequestBean())
                // The name is added exactly as given, because nothing here trims it or rejects an
                // empty string.
                params["groupsName"] = groupsName
                return ApiManager.doctorplusApi.postAddGroup(params)
            }

            override fun onFetchSuccess(item: Any) {
            }

        }.asLiveData()
    }


    fun postUpdateGroup(requestBean: UpdateGroupRequestBean): LiveData<Resource<Any>> {
        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
            override fun onFetchFailed() {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {
                // Unlike the other calls, this one does not start from a BaseRequestBean. Whatever
                // fields UpdateGroupRequestBean carries become the whole parameter map.
                return ApiManager.doctorplusApi.postUpdateGroup(BeanUtil.beanToMap(requestBean))
            }

            override fun onFetchSuccess(item: Any) {
            }

        }.asLiveData()
    }
}

/*
 * Loads one page of fans from the network and exposes it as an observable Resource. The request
 * bean is converted to a map for the API call, and NetworkBoundResource wraps the resulting
 * ApiResponse stream; callers read the outcome only from the returned LiveData.
 */
package com.vellalor.doctorplus.ui.home.history.fans

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.history.fans.bean.FansRequestBean
import com.vellalor.doctorplus.ui.home.history.fans.bean.FansResponseData
import com.vellalor.doctorplus.util.BeanUtil

class FansRepository: BaseRepository() {
    /**
     * A new resource object is built on every call, so each page request gets its own LiveData
     * rather than sharing one.
     */
    fun fetchFans(fansRequestBean: FansRequestBean): LiveData<Resource<FansResponseData>> {
        return object : NetworkBoundResource<FansResponseData, RealResponseBody<FansResponseData>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<FansResponseData>>> {
                // The bean's fields become the map passed to fetchFans, so a page number of "2"
                // with the default size sends those two values.
                return ApiManager.doctorplusApi.fetchFans(BeanUtil.beanToMap(fansRequestBean))
            }

            /**
             * Both hooks are empty, so nothing is cached or recorded here on failure or success.
             */
            override fun onFetchFailed() {
            }

            override fun onFetchSuccess(item: FansResponseData) {
            }
        }.asLiveData()
    }
}

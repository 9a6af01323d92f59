/*
 * Requests the virtual store data from the doctorplus API and gives the caller a LiveData of
 * Resource for that request. The request carries only the fields that BeanUtil takes from a fresh
 * BaseRequestBean, and no caller input.
 */
package com.vellalor.doctorplus.ui.share.selectstore.virtual

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.share.selectstore.virtual.bean.VirtualStoreResponseData
import com.vellalor.doctorplus.util.BeanUtil

class SelectVirtualStoreRepository : BaseRepository() {
    fun fetchVirtualStore(): LiveData<Resource<VirtualStoreResponseData>>{
        return object :
            NetworkBoundResource<VirtualStoreResponseData, RealResponseBody<VirtualStoreResponseData>>(){
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<VirtualStoreResponseData>>> {
                // Each call builds a new BaseRequestBean, so no state from an earlier fetch
                // reaches the map.
                val map : Map<String, Any> = BeanUtil.beanToMap(
                    BaseRequestBean()
                )
                return ApiManager.getDoctorplusApi().fetchVirtualStore(map)
            }

            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: VirtualStoreResponseData) {

            }

        }.asLiveData()
    }
}

/*
 * Wraps two order lookups, the order detail and the goods needed for a prescription, and exposes
 * each as a NetworkBoundResource through asLiveData. Both build the same request body from
 * FetchOrderDetailRequestBean with the order id as a string. The two endpoints are therefore keyed
 * the same way and differ only in the API method and the response type.
 */
package com.vellalor.doctorplus.ui.videoinquiry.detail

import androidx.lifecycle.LiveData

import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.videoinquiry.advisory.bean.PrescriptionGoodsResponseData
import com.vellalor.doctorplus.ui.videoinquiry.detail.bean.FetchOrderDetailRequestBean
import com.vellalor.doctorplus.ui.videoinquiry.detail.bean.OrderDetailResponseData
import com.vellalor.doctorplus.util.BeanUtil

class VideoinquiryDetailRepository : BaseRepository() {

    fun fetchOrderDetails(orderId: Long): LiveData<Resource<OrderDetailResponseData>> {
        return object :
            NetworkBoundResource<OrderDetailResponseData, RealResponseBody<OrderDetailResponseData>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<OrderDetailResponseData>>> {
                // The Long id goes out as its decimal string inside the map BeanUtil builds from
                // the bean; for example, 1024L is sent as "1024".
                val body = BeanUtil.beanToMap(FetchOrderDetailRequestBean(orderId.toString()))
                return ApiManager.doctorplusApi.fetchOrderDetails(body)
            }

            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: OrderDetailResponseData) {
            }
        }.asLiveData()
    }

    /**
     * 获取请所需要的商品
     */
   fun fetchPrescriptionGoods(orderId: Long): LiveData<Resource<PrescriptionGoodsResponseData>>{
       // Each call builds a new resource, so calling this twice for one order starts two
       // independent requests.
       return object : NetworkBoundResource<PrescriptionGoodsResponseData, RealResponseBody<PrescriptionGoodsResponseData>>(){
           override fun createCall(): LiveData<ApiResponse<RealResponseBody<PrescriptionGoodsResponseData>>> {
              return ApiManager.doctorplusApi.fetchPrescriptionGoods(
                  params = BeanUtil.beanToMap(FetchOrderDetailRequestBean(orderId.toString()))
              )
           }

           override fun onFetchFailed() {

           }

           override fun onFetchSuccess(item: PrescriptionGoodsResponseData) {

           }
       }.asLiveData()
   }

}

/*
 * Wraps the schedule endpoints of ApiManager.scheduleApiApi, with one method per call. Each method
 * returns LiveData of a Resource built by a new anonymous NetworkBoundResource. Each createCall
 * turns a request bean into a map with BeanUtil, adds the fields of its own call and passes the
 * map to the API. The success and failure hooks are empty, so results reach callers only through
 * asLiveData. Nothing is cached between calls.
 */
package com.vellalor.doctorplus.ui.schedule

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.schedule.bean.DateScheduleResponseData
import com.vellalor.doctorplus.ui.schedule.bean.DoctorServiceConfigResponseData
import com.vellalor.doctorplus.ui.schedule.bean.MonthScheduleResponseData
import com.vellalor.doctorplus.ui.schedule.bean.UpdateBookFlagRequestBean
import com.vellalor.doctorplus.util.BeanUtil

class ScheduleMainRepository : BaseRepository() {

    /**
     * Fetches the doctor's service configuration using only the base request fields. The view
     * model calls this each time its trigger LiveData receives a value.
     */
    fun fetchDoctorServiceConfig(): LiveData<Resource<DoctorServiceConfigResponseData>> {
        return object : NetworkBoundResource<DoctorServiceConfigResponseData, RealResponseBody<DoctorServiceConfigResponseData>>() {
            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: DoctorServiceConfigResponseData) {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<DoctorServiceConfigResponseData>>> {

                return ApiManager.scheduleApiApi.fetchDoctorServiceConfig(BeanUtil.beanToMap(BaseRequestBean()))

            }

        }.asLiveData()
    }

    /**
     * Fetches schedule data for one month. The month string is sent unchanged under the key
     * "month", so the caller must supply the format the server expects.
     */
    fun fetchMonthSchedule(month: String): LiveData<Resource<MonthScheduleResponseData>> {
        return object : NetworkBoundResource<MonthScheduleResponseData, RealResponseBody<MonthScheduleResponseData>>() {
            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: MonthScheduleResponseData) {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<MonthScheduleResponseData>>> {

                // The base bean's fields go in first, so the month entry is added to them and
                // replaces any base field with the same key.
                val requestParams = BeanUtil.beanToMap(BaseRequestBean())
                requestParams["month"] = month
                return ApiManager.scheduleApiApi.fetchMonthSchedule(requestParams)

            }

        }.asLiveData()
    }

    /**
     * Fetches the schedule for a single day, sent under the key orderDate.
     */
    fun fetchDateSchedule(orderDate: String): LiveData<Resource<DateScheduleResponseData>> {
        return object : NetworkBoundResource<DateScheduleResponseData, RealResponseBody<DateScheduleResponseData>>() {
            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: DateScheduleResponseData) {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<DateScheduleResponseData>>> {

                val requestParams = BeanUtil.beanToMap(BaseRequestBean())
                requestParams["orderDate"] = orderDate
                return ApiManager.scheduleApiApi.fetchDateSchedule(requestParams)

            }

        }.asLiveData()
    }

    /**
     * Turns the fast flag on or off. The Boolean is sent as the string 1 or 0, so true becomes
     * enable=1.
     */
    fun postUpdateFastFlag(enable: Boolean): LiveData<Resource<Any>> {
        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: Any) {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {

                val requestParams = BeanUtil.beanToMap(BaseRequestBean())
                requestParams["enable"] = if (enable) "1" else "0"
                return ApiManager.scheduleApiApi.postUpdateFastFlag(requestParams)

            }

        }.asLiveData()
    }

    /**
     * The whole request bean becomes the parameter map, and unlike the other calls no separate
     * BaseRequestBean is merged in.
     */
    fun postUpdateImgBookFlag(requestBean: UpdateBookFlagRequestBean): LiveData<Resource<Any>> {
        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: Any) {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {

                val requestParams = BeanUtil.beanToMap(requestBean)
                return ApiManager.scheduleApiApi.postUpdateImgBookFlag(requestParams)

            }

        }.asLiveData()
    }

    /**
     * Builds its map the same way as postUpdateImgBookFlag but posts to the video booking
     * endpoint.
     */
    fun postUpdateVideoBookConfig(requestBean: UpdateBookFlagRequestBean): LiveData<Resource<Any>> {
        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {
            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: Any) {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {

                val requestParams = BeanUtil.beanToMap(requestBean)
                return ApiManager.scheduleApiApi.postUpdateVideoBookConfig(requestParams)

            }

        }.asLiveData()
    }
}

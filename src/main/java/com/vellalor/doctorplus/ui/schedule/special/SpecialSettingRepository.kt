/*
 * Sends one date's schedule changes to the schedule API: it either saves that date's special slots
 * or reverts the date to the normal schedule. The result comes back as LiveData of Resource
 * through a NetworkBoundResource. Both methods start their parameter map from the fields of a new
 * BaseRequestBean and add orderDate. Only the save call also flattens a list of ScheduleBean into
 * the map. The two methods share no state, so each call builds its own resource and its own
 * request.
 */
package com.vellalor.doctorplus.ui.schedule.special

import androidx.lifecycle.LiveData

import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.schedule.bean.ScheduleBean
import com.vellalor.doctorplus.ui.schedule.normal.bean.SaveNormalScheduleResponseData
import com.vellalor.doctorplus.util.BeanUtil

class SpecialSettingRepository : BaseRepository() {

    /** 保存某天的特殊号源排班 */
    fun postSaveSpecialSchedule(orderDate: String, changeData: List<ScheduleBean>): LiveData<Resource<SaveNormalScheduleResponseData>> {
        return object : NetworkBoundResource<SaveNormalScheduleResponseData, RealResponseBody<SaveNormalScheduleResponseData>>() {
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<SaveNormalScheduleResponseData>>> {
                // The map is filled inside createCall, so it holds the orderDate and changeData
                // this method was called with.
                val requestParams = BeanUtil.beanToMap(BaseRequestBean())
                requestParams["orderDate"] = orderDate
                // Flattens the list into indexed keys that name each item's position. For two
                // beans this adds list[0].enable, list[0].num, list[0].scheduleType,
                // list[1].enable, list[1].num and list[1].scheduleType, six entries beside
                // orderDate. An empty list sends only orderDate and the base fields.
                changeData.indices.forEach { index ->
                    requestParams["list[$index].enable"] = changeData[index].enable.toString()
                    requestParams["list[$index].num"] = changeData[index].num.toString()
                    requestParams["list[$index].scheduleType"] = changeData[index].scheduleType.toString()
                }
                return ApiManager.scheduleApiApi.postSaveSpecialSchedule(requestParams)
            }

            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: SaveNormalScheduleResponseData) {

            }
        }.asLiveData()
    }

    /** 恢复成常规号源 */
    fun postResetNormalSchedule(orderDate: String): LiveData<Resource<SaveNormalScheduleResponseData>> {
        return object : NetworkBoundResource<SaveNormalScheduleResponseData, RealResponseBody<SaveNormalScheduleResponseData>>() {
            /**
             * Reverting needs only the date, so no slot data is sent.
             */
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<SaveNormalScheduleResponseData>>> {
                val requestParams = BeanUtil.beanToMap(BaseRequestBean())
                requestParams["orderDate"] = orderDate
                return ApiManager.scheduleApiApi.postResetNormalSchedule(requestParams)
            }

            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: SaveNormalScheduleResponseData) {

            }
        }.asLiveData()
    }
}

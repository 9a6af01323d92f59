/*
 * Sends the two network requests for the regular schedule of one weekday: reading that day's
 * schedule and saving changed entries for it. Each method returns an anonymous
 * NetworkBoundResource. Its createCall builds a string map from a new BaseRequestBean, adds "day",
 * and passes the map to the schedule API. Callers receive the result through asLiveData as
 * LiveData of Resource.
 */
package com.vellalor.doctorplus.ui.schedule.normal

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.schedule.bean.ScheduleBean
import com.vellalor.doctorplus.ui.schedule.normal.bean.NormalScheduleResponseData
import com.vellalor.doctorplus.ui.schedule.normal.bean.SaveNormalScheduleResponseData
import com.vellalor.doctorplus.util.BeanUtil

class NormalSettingRepository : BaseRepository() {

    fun fetchNormalSchedule(weekday: Int): LiveData<Resource<NormalScheduleResponseData>> {
        return object :
            NetworkBoundResource<NormalScheduleResponseData, RealResponseBody<NormalScheduleResponseData>>() {


            override fun createCall(): LiveData<ApiResponse<RealResponseBody<NormalScheduleResponseData>>> {
                val map = BeanUtil.beanToMap(BaseRequestBean())
                // The weekday goes out as its decimal text, so 3 becomes "3".
                map.put("day", "$weekday")
                return ApiManager.getScheduleApiApi().fetchNormalSchedule(map)
            }

            override fun onFetchSuccess(item: NormalScheduleResponseData) {

            }

            override fun onFetchFailed() {

            }

        }.asLiveData()
    }


    fun postSaveNormalSchedule(
        weekday: Int, changeData: List<ScheduleBean>
    ): LiveData<Resource<SaveNormalScheduleResponseData>> {
        return object :
            NetworkBoundResource<SaveNormalScheduleResponseData, RealResponseBody<SaveNormalScheduleResponseData>>() {


            override fun createCall(): LiveData<ApiResponse<RealResponseBody<SaveNormalScheduleResponseData>>> {
                val map = BeanUtil.beanToMap(BaseRequestBean())
                map.put("day", "$weekday")
                // The list is flattened into indexed form keys, in the order of changeData. Two
                // beans add list[0].enable, list[0].num, list[0].scheduleType and the same three
                // keys for list[1], which makes six entries besides day. An empty list sends only
                // the base fields and day.
                changeData.forEachIndexed { index, scheduleBean ->
                    map.put("list[$index].enable", "${scheduleBean.enable}")
                    map.put("list[$index].num", "${scheduleBean.num}")
                    map.put("list[$index].scheduleType", "${scheduleBean.scheduleType}")
                }
                return ApiManager.getScheduleApiApi().postSaveNormalSchedule(map)
            }

            override fun onFetchSuccess(item: SaveNormalScheduleResponseData) {

            }

            override fun onFetchFailed() {

            }

        }.asLiveData()
    }

}

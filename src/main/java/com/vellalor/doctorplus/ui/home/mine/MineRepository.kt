/*
 * Builds three NetworkBoundResource requests against doctorplusApi, each starting from
 * BaseRequestBean turned into a map, and returns their results as LiveData of Resource. The
 * doctor-info request stores the doctor's professional type and id in
 * NonCachedSharedPreferencesManager on success. The count request reads that stored id into its
 * parameters, so the totals follow whichever doctor id was last saved there.
 */
package com.vellalor.doctorplus.ui.home.mine

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.mine.bean.DoctorCountAllResponseData
import com.vellalor.doctorplus.ui.home.mine.bean.DoctorInfoResponseData
import com.vellalor.doctorplus.ui.register.bean.UserAgreementResponseData
import com.vellalor.doctorplus.util.BeanUtil
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager

class MineRepository : BaseRepository(){
    fun fetchAbout(): LiveData<Resource<UserAgreementResponseData>> {
        return object : NetworkBoundResource<UserAgreementResponseData, RealResponseBody<UserAgreementResponseData>>() {
            override fun onFetchSuccess(item: UserAgreementResponseData?) {

            }

            override fun onFetchFailed() {

            }

            /**
             * The about request carries only the base bean's fields, and neither hook does
             * anything with the result.
             */
            override fun createCall(): LiveData<ApiResponse<RealResponseBody<UserAgreementResponseData>>>  = ApiManager.doctorplusApi.fetchAbout(BeanUtil.beanToMap(BaseRequestBean()))

        }.asLiveData()
    }

    fun fetchDoctorInfo(): LiveData<Resource<DoctorInfoResponseData>>  {
        return object : NetworkBoundResource<DoctorInfoResponseData, RealResponseBody<DoctorInfoResponseData>>(){
            override fun onFetchSuccess(item: DoctorInfoResponseData?) {
                // A null result writes nothing, so the previously stored type and id stay in
                // place.
                item?.let {
                    // The profession type is saved under containChineseMedicine.
                    NonCachedSharedPreferencesManager.containChineseMedicine = item.doctor.professionalType
                    NonCachedSharedPreferencesManager.doctorId = item.doctor.id
                }
            }

            override fun onFetchFailed() {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<DoctorInfoResponseData>>> {
                return ApiManager.doctorplusApi.fetchDoctorInfo(BeanUtil.beanToMap(BaseRequestBean()))
            }

        }.asLiveData()
    }

    fun fetchDoctorCountAll() : LiveData<Resource<DoctorCountAllResponseData>> {
        return object : NetworkBoundResource<DoctorCountAllResponseData, RealResponseBody<DoctorCountAllResponseData>>(){
            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: DoctorCountAllResponseData?) {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<DoctorCountAllResponseData>>> {
                val map = BeanUtil.beanToMap(BaseRequestBean())
                // The base parameters are extended with the stored doctor id as a string, read
                // when the call is created rather than when the repository is built.
                map["doctorId"] = NonCachedSharedPreferencesManager.doctorId.toString()
                return ApiManager.doctorplusApi.fetchDoctorCountAll(map)
            }

        }.asLiveData()
    }
}

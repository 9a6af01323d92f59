/*
 * Exposes home-screen requests as LiveData driven by trigger values. Each trigger goes through
 * switchMap: a non-null value starts a new repository request, and null gives AbsentLiveData.
 * Update info, the IM signature and online state come from HomeRepository, and doctor info comes
 * from MineRepository. Observers must subscribe to the response LiveData for the request to run.
 */
package com.vellalor.doctorplus.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.bean.UpdateinfoResponseData
import com.vellalor.doctorplus.ui.home.mine.MineRepository
import com.vellalor.doctorplus.ui.home.mine.bean.DoctorInfoResponseData
import com.vellalor.doctorplus.ui.home.mine.bean.TencentImSignResponseData

class HomeViewModel: BaseAndroidViewModel() {
    private val homeRepository = HomeRepository()
    private val mineRepository = MineRepository()

    val startCheckUpdate = MutableLiveData<Boolean>()

    val startFetchTencentImSign = MutableLiveData<Boolean>()

    /**
     * Plain field separate from the online LiveData; setting it sends no request.
     */
    var mOnline = true
    /**
     * The Boolean posted here is sent to the server as the accept flag through postSetOnline.
     */
    val online = MutableLiveData<Boolean>()

    val startFetchDoctorInfo = MutableLiveData<Boolean>()

    /**
     * Any non-null value, true or false, triggers the update check; the Boolean value itself is
     * ignored.
     */
    val updateinfoResponse: LiveData<Resource<UpdateinfoResponseData>> = Transformations.switchMap(startCheckUpdate) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            homeRepository.fetchUpdateinfo()
        }
    }

    val tencentImSignResponse: LiveData<Resource<TencentImSignResponseData>> = Transformations.switchMap(startFetchTencentImSign) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            homeRepository.fetchTencentImSign()
        }
    }

    /**
     * Unlike the other triggers, the value posted is passed on, so true and false each send a
     * request with the matching flag.
     */
    val postSetOnline: LiveData<Resource<Any>> = Transformations.switchMap(online) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            homeRepository.postSetOnline(it)
        }
    }

    //获取医生信息
    val doctorInfoResponse: LiveData<Resource<DoctorInfoResponseData>> = Transformations.switchMap(startFetchDoctorInfo) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            mineRepository.fetchDoctorInfo()
        }
    }

}

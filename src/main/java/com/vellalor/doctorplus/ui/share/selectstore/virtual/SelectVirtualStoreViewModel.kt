/*
 * Starts the virtual store fetch when startFetchVirtualStore gets a value, and publishes the
 * result through virtualStoreResponse.
 */
package com.vellalor.doctorplus.ui.share.selectstore.virtual

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.share.selectstore.virtual.bean.VirtualStoreResponseData

class SelectVirtualStoreViewModel : BaseAndroidViewModel(){
    private val selectVirtualStoreRepository by lazy { SelectVirtualStoreRepository() }

    val startFetchVirtualStore = MutableLiveData<Boolean>()
    val virtualStoreResponse: LiveData<Resource<VirtualStoreResponseData>> =
        Transformations.switchMap(startFetchVirtualStore) {
            // Any non-null Boolean, true or false, starts a new fetch, and switchMap drops the
            // previous request's LiveData. The mapping runs only while virtualStoreResponse is
            // observed.
            if (it != null){
                selectVirtualStoreRepository.fetchVirtualStore()
            }else{
                AbsentLiveData.create()
            }
        }

}

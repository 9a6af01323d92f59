/*
 * Exposes the default-store fetch to the screen. Setting startFetchDefaultStore to any non-null
 * value starts a fetch through ShareRxCreateRepository.
 */
package com.vellalor.doctorplus.ui.share

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.share.bean.DefaultStoreResponseData

class ShareRxCreateViewModel : BaseAndroidViewModel() {

    private val shareRxCreateRepository = ShareRxCreateRepository()

    /** 默认取药的地方 */
    val startFetchDefaultStore = MutableLiveData<Boolean>()

    /**
     * Follows the newest fetch while observed. Each set of the trigger, even to the same value,
     * makes a new fetch.
     */
    val defaultStoreResponse: LiveData<Resource<DefaultStoreResponseData>> = Transformations.switchMap(startFetchDefaultStore) {
        if (null == it) {
            AbsentLiveData.create()
        } else {
            shareRxCreateRepository.fetchDefaultStore()
        }
    }
}

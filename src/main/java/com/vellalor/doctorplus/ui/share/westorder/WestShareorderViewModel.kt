/*
 * Sends a western share order each time postWesternList receives a medicine list, pairing that
 * list with createShraeRxDefaultBean, and exposes the result in postWestShareorderResponse.
 */
package com.vellalor.doctorplus.ui.share.westorder

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.prescription.data.WesternMedicine
import com.vellalor.doctorplus.ui.share.bean.CreateShraeRxDefaultBean
import com.vellalor.doctorplus.ui.share.bean.ShareorderResponseData

class WestShareorderViewModel : BaseAndroidViewModel(){

    /**
     * Must be assigned before postWesternList gets a non-null list while the response is observed,
     * or reading it throws UninitializedPropertyAccessException.
     */
    lateinit var createShraeRxDefaultBean : CreateShraeRxDefaultBean

    private val westShareorderRepository by lazy { WestShareorderRepository() }

    val postWesternList = MutableLiveData<List<WesternMedicine>>()

    val postWestShareorderResponse: LiveData<Resource<ShareorderResponseData>> =
        Transformations.switchMap(postWesternList) {
            // A null list maps to AbsentLiveData instead of a request.
            if (it != null){
                westShareorderRepository.postWestShareorder(createShraeRxDefaultBean, it)
            }else{
                AbsentLiveData.create()
            }
        }
}

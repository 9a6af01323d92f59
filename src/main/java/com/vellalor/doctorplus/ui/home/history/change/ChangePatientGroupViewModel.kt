/*
 * Turns the two trigger fields into request results with switchMap. Writing startFetchGroup loads
 * the group list, and writing addPatientToGroupRequest posts that bean. A new trigger value swaps
 * out the previous source, so observers see only the latest call's results. A null trigger yields
 * AbsentLiveData, so no request is made.
 */
package com.vellalor.doctorplus.ui.home.history.change

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.history.change.bean.AddPatientToGroupRequestBean
import com.vellalor.doctorplus.ui.home.history.manage.GroupManageRepository
import com.vellalor.doctorplus.ui.home.history.manage.bean.GroupListResponseData

class ChangePatientGroupViewModel : BaseAndroidViewModel() {
    /**
     * Created on first access, which happens the first time a trigger gets a non-null value.
     */
    private val groupManageRepository by lazy {
        GroupManageRepository()
    }
    private val changePatientGroupRepository by lazy {
        ChangePatientGroupRepository()
    }

    val startFetchGroup = MutableLiveData<Boolean>()
    val addPatientToGroupRequest = MutableLiveData<AddPatientToGroupRequestBean>()


    val fetchGroupResponse: LiveData<Resource<GroupListResponseData>> =
        Transformations.switchMap(startFetchGroup) {
            if (it == null) {
                AbsentLiveData.create<Resource<GroupListResponseData>>()
            } else {
                groupManageRepository.fetchGroupList()
            }
        }

    val postAddPatientToGroupResponse: LiveData<Resource<Any>> =
        Transformations.switchMap(addPatientToGroupRequest) {
            if (it == null) {
                AbsentLiveData.create<Resource<Any>>()
            } else {
                changePatientGroupRepository.postAddPatientToGroup(it)
            }
        }

}

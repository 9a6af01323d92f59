/*
 * Pairs four trigger LiveData fields with four response streams. When startFetchGroup, deleteId,
 * addGroupName or updateGroup is given a value, switchMap starts the matching repository call, and
 * the UI observes the paired response field. A new trigger value replaces the previous request's
 * LiveData, so only the latest request is reported.
 */
package com.vellalor.doctorplus.ui.home.history.manage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.history.manage.bean.GroupListResponseData
import com.vellalor.doctorplus.ui.home.history.manage.bean.UpdateGroupRequestBean

class GroupManageViewModel : BaseAndroidViewModel() {

    private val groupManageRepository by lazy {
        GroupManageRepository()
    }

    val startFetchGroup = MutableLiveData<Boolean>()
    val deleteId = MutableLiveData<Long>()
    val addGroupName = MutableLiveData<String>()
    val updateGroup = MutableLiveData<UpdateGroupRequestBean>()

    /**
     * Any non-null value starts a fetch, including false. Setting a value again fetches again.
     */
    val fetchGroupResponse: LiveData<Resource<GroupListResponseData>> = Transformations.switchMap(startFetchGroup) {
        // A null trigger maps to AbsentLiveData instead of sending a request.
        if (it == null) {
            AbsentLiveData.create()
        } else {
            groupManageRepository.fetchGroupList()
        }
    }

    val postDeleteGroupResponse: LiveData<Resource<Any>> = Transformations.switchMap(deleteId) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            // Setting deleteId to 7 calls postDeleteGroup(7), which sends id "7".
            groupManageRepository.postDeleteGroup(it)
        }
    }

    val postAddGroupResponse: LiveData<Resource<Any>> = Transformations.switchMap(addGroupName) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            groupManageRepository.postAddGroup(it)
        }
    }

    val postUpdateGroupResponse: LiveData<Resource<Any>> = Transformations.switchMap(updateGroup) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            groupManageRepository.postUpdateGroup(it)
        }
    }
}

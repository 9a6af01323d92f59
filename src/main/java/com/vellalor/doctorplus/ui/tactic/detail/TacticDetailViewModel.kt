/*
 * Turns a posted tactic id into the detail fetch through switchMap. Each new id starts a new
 * request, and observers follow only the latest one.
 */
package com.vellalor.doctorplus.ui.tactic.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.tactic.detail.bean.TacticDetailResponseData

/**
 * Setting the tactic id fetches that tactic.
 */
class TacticDetailViewModel : BaseAndroidViewModel() {

    private val tacticDetailRepository = TacticDetailRepository()

    val tacticId = MutableLiveData<Long>()

    val tacticDetailResponse: LiveData<Resource<TacticDetailResponseData>> = Transformations.switchMap(tacticId) {
        if (it == null) {
            // A null id yields AbsentLiveData instead of a request.
            AbsentLiveData.create()
        } else {
            tacticDetailRepository.fetchTacticDetail(it)
        }
    }
}

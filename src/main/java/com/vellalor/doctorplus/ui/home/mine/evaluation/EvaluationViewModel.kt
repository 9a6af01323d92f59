/*
 * Holds two trigger values and maps each through switchMap to a repository request. Setting
 * startFetachEvaluationTag fetches tags. Setting fetchEvaluationCommentsPageNum fetches that page
 * for whatever selectedLabelId holds at that moment. nextPageNum and selectedLabelId are plain
 * fields written by the activity; changing them alone triggers nothing.
 */
package com.vellalor.doctorplus.ui.home.mine.evaluation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.mine.evaluation.bean.EvaluationCommentsResponseData
import com.vellalor.doctorplus.ui.home.mine.evaluation.bean.EvaluationTagResponseData
import com.vellalor.doctorplus.ui.home.mine.evaluation.bean.FetchEvaluationCommentsRequestBean

class EvaluationViewModel : BaseAndroidViewModel() {


    private val evaluationRepository = EvaluationRepository()
    val startFetachEvaluationTag = MutableLiveData<Boolean>()
    val evaluationTagResponse: LiveData<Resource<EvaluationTagResponseData>> = Transformations.switchMap(startFetachEvaluationTag) {
        // A null trigger maps to AbsentLiveData instead of a request.
        if (it == null) {
            AbsentLiveData.create()
        } else {
            evaluationRepository.fetchEvaluationTag()
        }
    }

    /**
     * Stays 0 until the first successful comments page sets it.
     */
    var nextPageNum = 0L
    var selectedLabelId = 0L
    val fetchEvaluationCommentsPageNum = MutableLiveData<Long>()
    val evaluationCommentsResponse: LiveData<Resource<EvaluationCommentsResponseData>> = Transformations.switchMap(fetchEvaluationCommentsPageNum) {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            // Both values are sent as strings. For example, page 2 with label 7 becomes ("2",
            // "7").
            evaluationRepository.fetchEvaluationComments(FetchEvaluationCommentsRequestBean(it.toString(),selectedLabelId.toString()))
        }
    }

}

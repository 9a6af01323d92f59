/*
 * Holds the feedback text and turns each non-null value posted to appSuggestion into a submission
 * through FeedbackRepository, exposed as postAppSuggestionResponse.
 */
package com.vellalor.doctorplus.ui.home.mine.feedback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource

class FeedbackViewModel : BaseAndroidViewModel(){
    private val feedbackRepository by lazy { FeedbackRepository() }

    //意见内容
    val appSuggestion = MutableLiveData<String?>()
    //提交意见
    val postAppSuggestionResponse: LiveData<Resource<Any>> =
        Transformations.switchMap(appSuggestion) { appSuggestion ->
            if (appSuggestion == null) {
                // A null value yields AbsentLiveData, so clearing the text sends nothing.
                AbsentLiveData.create<Resource<Any>>()
            } else {
                // Each emission starts a new request, even when the text repeats, and switchMap
                // drops the previous request's results.
                feedbackRepository.postAppSuggestion(appSuggestion)
            }
        }
}

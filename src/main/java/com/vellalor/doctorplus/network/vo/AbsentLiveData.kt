package com.vellalor.doctorplus.network.vo

import androidx.lifecycle.LiveData

/**
 * A LiveData that holds null: what a switchMap returns when its trigger asks for no call.
 */
class AbsentLiveData<T : Any?> private constructor() : LiveData<T>() {
    init {
        // postValue hands null over on a later main-loop pass, not at once.
        postValue(null)
    }

    companion object {
        fun <T> create(): LiveData<T> = AbsentLiveData()
    }
}

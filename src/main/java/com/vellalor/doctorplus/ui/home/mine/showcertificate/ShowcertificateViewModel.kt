/*
 * Exposes certificate data to the certificate screen. Setting startFetchMyCertificate makes
 * switchMap ask the repository for a fresh LiveData and switch myCertificateResponse over to it,
 * dropping the previous source.
 */
package com.vellalor.doctorplus.ui.home.mine.showcertificate

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.ui.home.mine.showcertificate.bean.MycertificateResponseData

class ShowcertificateViewModel : BaseAndroidViewModel() {

    private val showcertificateRepository = ShowcertificateRepository()

    val startFetchMyCertificate = MutableLiveData<Boolean?>()
    val myCertificateResponse: LiveData<Resource<MycertificateResponseData>> =
            Transformations.switchMap(startFetchMyCertificate) { input: Boolean? ->
                when {
                    // Null swaps in an empty LiveData instead of fetching; both true and false
                    // trigger a fetch, so the Boolean's value is otherwise ignored.
                    input == null -> AbsentLiveData.create()
                    else -> showcertificateRepository.fetchMycertificate()
                }
            }
}

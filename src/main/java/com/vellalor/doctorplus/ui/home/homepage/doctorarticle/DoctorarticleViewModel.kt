/*
 * Turns LiveData triggers into repository requests with switchMap. Each new page number or delete
 * id starts a fresh request, and observers see only the latest request's results. The view model
 * also keeps nextPageNum and deletePosition, which the activity writes and reads between a request
 * and its response.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorarticle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData

class DoctorarticleViewModel : BaseAndroidViewModel() {

    private val doctorarticleRepository = DoctorarticleRepository()

    val fetchDoctorarticlePageNum = MutableLiveData<Long>()

    //拉取数据成功 下一页面
    var nextPageNum = 0L

    /**
     * A null page number maps to AbsentLiveData, so no request is made.
     */
    val doctorarticleResponse = Transformations.switchMap(fetchDoctorarticlePageNum) { input ->
        if (input == null) {
            AbsentLiveData.create()
        } else {
            doctorarticleRepository.fetchDoctorArticle(input)
        }
    }

    //删除启动 id
    val startPostDeleteId = MutableLiveData<Long>()

    //要删除的 id position
    var deletePosition = 0

    val postDeleteResponse = Transformations.switchMap(startPostDeleteId) { input ->
        if (input == null) {
            AbsentLiveData.create()
        } else {
            doctorarticleRepository.postDeleteDoctorArticle(input)
        }
    }

}

/*
 * Holds the state of the article editing screen: loading an existing article, uploading its
 * picture, and sending a new or edited article. Each request starts when its MutableLiveData input
 * is set, and a switchMap turns that input into the matching repository call. The response
 * LiveData only runs while it is observed. A null input gives an absent result instead of a call.
 * localPath and oldImgId are plain fields that keep values for the screen between these steps.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorarticle.postarticle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.network.vo.UploadFileResponseData
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.bean.DoctorArticleDetailResponseData
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.detail.DoctorarticleDetailRepository
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.postarticle.bean.PostDoctorArticleRequestBean
import com.vellalor.doctorplus.ui.register.improve.ImproveRegisterRepository

class PostArticleViewModel : BaseAndroidViewModel() {

    private val postArticleRepository = PostArticleRepository()
    private val improveRegisterRepository = ImproveRegisterRepository()
    private val doctorarticleDetailRepository = DoctorarticleDetailRepository()

    val doctorarticleId: MutableLiveData<Long> = MutableLiveData<Long>()

    /**
     * Setting doctorarticleId loads that article's detail. A new id switches to a fresh request,
     * and observers stop getting updates from the previous one.
     */
    val doctorarticleDetailResponse: LiveData<Resource<DoctorArticleDetailResponseData>> = Transformations.switchMap(doctorarticleId) {
        if (it == null)
            AbsentLiveData.create()
        else
            doctorarticleDetailRepository.fetchDoctorArticleDetail(it)
    }

    //文章图片  只能输入一个图片地址
    var localPath: String = ""
    var oldImgId: String = ""

    //图片
    val compressImgageLocalFiles = MutableLiveData<List<String>>()
    /**
     * Each new list of local file paths starts a fresh upload through ImproveRegisterRepository.
     * Observers then follow only the latest upload.
     */
    val uploadFileResponse: LiveData<Resource<UploadFileResponseData>> = Transformations.switchMap(compressImgageLocalFiles) {
        if (it == null)
            AbsentLiveData.create()
        else
            improveRegisterRepository.uploadFile(it)
    }

    //发布文章
    val postDoctorArticleRequest = MutableLiveData<PostDoctorArticleRequestBean>()
    /**
     * Each value set on postDoctorArticleRequest sends one publish request. Setting the same bean
     * again sends it again, because the repository returns a new LiveData each time.
     */
    val postDoctorArticleResponse: LiveData<Resource<Any>> = Transformations.switchMap(postDoctorArticleRequest) {
        if (it == null)
            AbsentLiveData.create()
        else
            postArticleRepository.postDoctorArticle(it)
    }

    //重新编辑发表的文章
    val postReeditArticleRequest = MutableLiveData<PostDoctorArticleRequestBean>()
    /**
     * An edit has its own request and response pair, so it is observed apart from a new post.
     */
    val postReeditArticleResponse: LiveData<Resource<Any>> = Transformations.switchMap(postReeditArticleRequest) {
        if (it == null)
            AbsentLiveData.create()
        else
            postArticleRepository.postReeditArticle(it)
    }
}

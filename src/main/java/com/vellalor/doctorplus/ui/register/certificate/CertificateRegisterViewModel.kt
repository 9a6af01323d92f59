/*
 * Turns two input LiveData triggers into repository calls. Setting postCertificateRequest starts a
 * certificate post, whose result appears in postCertificateResponse. Setting
 * compressImgageLocalFiles starts a file upload, whose result appears in uploadFileResponse.
 * switchMap drops the previous source when a new input arrives, so only the newest request's
 * result is delivered. A null input maps to AbsentLiveData and does not call a repository.
 */
package com.vellalor.doctorplus.ui.register.certificate

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.network.vo.UploadFileResponseData
import com.vellalor.doctorplus.ui.register.certificate.bean.PostCertificateRequestBean
import com.vellalor.doctorplus.ui.register.improve.ImproveRegisterRepository

class CertificateRegisterViewModel : BaseAndroidViewModel() {
    /**
     * Holding a bean here does not post it; only a value set on postCertificateRequest starts a
     * post.
     */
    var postCertificateRequestBean: PostCertificateRequestBean? = null
    private val certificateRegisterRepository = CertificateRegisterRepository()
    private val improveRegisterRepository = ImproveRegisterRepository()
    var idcardFrontLocalPath = ""
    var idcardContraryLocalPath = ""
    val postCertificateRequest = MutableLiveData<PostCertificateRequestBean>()
    val postCertificateResponse: LiveData<Resource<Any>>
    val compressImgageLocalFiles = MutableLiveData<List<String>>()
    val uploadFileResponse: LiveData<Resource<UploadFileResponseData>>

    init {
        postCertificateResponse = Transformations.switchMap<PostCertificateRequestBean?, Resource<Any>>(postCertificateRequest) { input ->
            if (input == null) {
                AbsentLiveData.create()
            } else {
                certificateRegisterRepository.postCertificate(input)
            }
        }
        // The upload goes through ImproveRegisterRepository, not the certificate repository.
        uploadFileResponse = Transformations.switchMap(compressImgageLocalFiles) { input ->
            if (input == null) {
                AbsentLiveData.create()
            } else {
                improveRegisterRepository.uploadFile(input)
            }
        }
    }

}

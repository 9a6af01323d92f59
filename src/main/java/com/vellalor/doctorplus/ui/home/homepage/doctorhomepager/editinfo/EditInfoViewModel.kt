/*
 * Exposes doctor info, doctor class and department lists, file upload and the registration update
 * as LiveData that react to trigger fields. Setting startFetchDoctorInfo, startFetchDoctorClass,
 * compressImgageLocalFiles or postUpdateRegisterRequest makes the matching switchMap call
 * MineRepository or ImproveRegisterRepository and republish the Resource it returns. A null
 * trigger yields AbsentLiveData and sends no request. Set doctorId before posting to
 * postUpdateRegisterRequest.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorhomepager.editinfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.network.vo.UploadFileResponseData
import com.vellalor.doctorplus.ui.home.mine.MineRepository
import com.vellalor.doctorplus.ui.home.mine.bean.DoctorInfoResponseData
import com.vellalor.doctorplus.ui.register.bean.PostRegisterRequestBean
import com.vellalor.doctorplus.ui.register.improve.ImproveRegisterRepository
import com.vellalor.doctorplus.ui.register.improve.bean.DeptBean
import com.vellalor.doctorplus.ui.register.improve.bean.DeptListResponseData
import com.vellalor.doctorplus.ui.register.improve.bean.DoctorClassResponseData

class EditInfoViewModel :BaseAndroidViewModel(){

    /**
     * This value is read inside the postUpdateRegisterResponse switchMap when a request is posted.
     * If it is never set, 0 is sent.
     */
    var doctorId : Long = 0L

    var postRegisterRequestBean: PostRegisterRequestBean? = null

    private val mineRepository = MineRepository()

    private val improveRegisterRepository = ImproveRegisterRepository()


    val startFetchDoctorInfo = MutableLiveData<Boolean>()

    val startFetchDoctorClass = MutableLiveData<Boolean>()

    val keshiOptions2Items = mutableListOf<MutableList<DeptBean>>()

    var localPath = ""

    val compressImgageLocalFiles = MutableLiveData<MutableList<String>>()

    val postUpdateRegisterRequest = MutableLiveData<PostRegisterRequestBean>()

    /**
     * switchMap only runs while the result has an active observer. Each new trigger value starts a
     * new fetch and drops updates from the previous source. The Boolean is only checked for null,
     * so posting false also fetches.
     */
    val doctorInfoResponse: LiveData<Resource<DoctorInfoResponseData>> = Transformations.switchMap(startFetchDoctorInfo){
        if(it == null){
            AbsentLiveData.create()
        }else{
            mineRepository.fetchDoctorInfo()
        }
    }

    val doctorClassResponse: LiveData<Resource<DoctorClassResponseData>> = Transformations.switchMap(startFetchDoctorClass){
        if(it == null){
            AbsentLiveData.create()
        }else{
            improveRegisterRepository.fetchDoctorClass()
        }
    }

    // Department list is loaded by the same trigger as the doctor class list
    val deptListResponse: LiveData<Resource<DeptListResponseData>> = Transformations.switchMap(startFetchDoctorClass){
        // If both this and doctorClassResponse are observed, one post to startFetchDoctorClass
        // sends two separate requests.
        if(it == null){
            AbsentLiveData.create()
        }else{
            improveRegisterRepository.fetchDeptList()
        }
    }

    val uploadFileResponse: LiveData<Resource<UploadFileResponseData>> = Transformations.switchMap(compressImgageLocalFiles){
        if(it == null){
            AbsentLiveData.create()
        }else{
            // The whole list of local paths goes to a single uploadFile call. Posting a new list
            // stops forwarding results from the earlier upload.
            improveRegisterRepository.uploadFile(it)
        }
    }

    val postUpdateRegisterResponse: LiveData<Resource<Any>> = Transformations.switchMap(postUpdateRegisterRequest){
        if(it == null){
            AbsentLiveData.create()
        }else{
            // doctorId is read now, not when the bean was built, so the id sent is its value at
            // post time.
            improveRegisterRepository.postUpdateRegister(it,doctorId)
        }
    }
}

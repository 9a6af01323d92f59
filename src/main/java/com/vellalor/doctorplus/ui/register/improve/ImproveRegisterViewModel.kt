/*
 * Holds the state of the improve-register screen and turns input values into server requests. Each
 * request MutableLiveData acts as a trigger: posting a value makes a switchMap start the matching
 * repository call and expose its Resource stream. A later value switches to a new request, so the
 * earlier result is no longer forwarded. startFetchDoctorClass feeds two streams, so a single post
 * loads both the doctor class data and the department list. switchMap reacts to triggers only
 * while its response LiveData has an active observer.
 */
package com.vellalor.doctorplus.ui.register.improve

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.vellalor.doctorplus.base.BaseAndroidViewModel
import com.vellalor.doctorplus.network.vo.AbsentLiveData
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.network.vo.UploadFileResponseData
import com.vellalor.doctorplus.ui.register.bean.PostRegisterRequestBean
import com.vellalor.doctorplus.ui.register.improve.bean.DeptBean
import com.vellalor.doctorplus.ui.register.improve.bean.DeptListResponseData
import com.vellalor.doctorplus.ui.register.improve.bean.DoctorClassResponseData
import com.vellalor.doctorplus.ui.register.improve.bean.PostRegisterResponseData

class ImproveRegisterViewModel : BaseAndroidViewModel() {

    private val improveRegisterRepository =
            ImproveRegisterRepository()

    /**
     * Any non-null value, true or false alike, starts both the doctor class and department
     * fetches.
     */
    val startFetchDoctorClass = MutableLiveData<Boolean>()

    val keshiOptions2Items: MutableList<List<DeptBean>> = arrayListOf()

    var localPath: String = ""
    /**
     * Each new list of local image paths starts one multipart upload of all of them.
     */
    val compressImgageLocalFiles = MutableLiveData<List<String>>()

    /**
     * postUpdateRegisterRequest sends the same bean type to a different endpoint, together with
     * doctorId.
     */
    val postRegisterRequest = MutableLiveData<PostRegisterRequestBean>()
    val postUpdateRegisterRequest = MutableLiveData<PostRegisterRequestBean>()

    /**
     * This is read when postUpdateRegisterRequest emits, not when the bean is built, so it must be
     * set before the update is posted. Left at its default, it is sent as id 0.
     */
    var doctorId: Long = 0
    var postRegisterRequestBean: PostRegisterRequestBean? = null

    /**
     * 医生基础信息
     */
    val doctorClassResponse: LiveData<Resource<DoctorClassResponseData>> = Transformations.switchMap(
            startFetchDoctorClass, object : Function<Boolean, LiveData<Resource<DoctorClassResponseData>>> {

        override fun apply(input: Boolean?): LiveData<Resource<DoctorClassResponseData>> {

            // A posted null maps to AbsentLiveData, so no request is made; every stream below uses
            // the same guard.
            return if (input == null) {
                AbsentLiveData.create()
            } else {
                improveRegisterRepository.fetchDoctorClass()
            }
        }
    })

    /**
     * 科室
     */
    val deptListResponse: LiveData<Resource<DeptListResponseData>> = Transformations.switchMap(
            startFetchDoctorClass, object : Function<Boolean, LiveData<Resource<DeptListResponseData>>> {

        override fun apply(input: Boolean?): LiveData<Resource<DeptListResponseData>> {

            return if (input == null) {
                AbsentLiveData.create()
            } else {
                improveRegisterRepository.fetchDeptList()
            }
        }
    })

    /**
     * 上传图片
     */
    val uploadFileResponse: LiveData<Resource<UploadFileResponseData>> = Transformations.switchMap(
            compressImgageLocalFiles, object : Function<List<String>, LiveData<Resource<UploadFileResponseData>>> {

        override fun apply(input: List<String>?): LiveData<Resource<UploadFileResponseData>> {

            return if (input == null) {
                AbsentLiveData.create()
            } else {
                improveRegisterRepository.uploadFile(input)
            }
        }
    })

    /**
     * 请求注册
     */
    val postRegisterResponse: LiveData<Resource<PostRegisterResponseData>> = Transformations.switchMap(
            postRegisterRequest, object : Function<PostRegisterRequestBean, LiveData<Resource<PostRegisterResponseData>>> {

        override fun apply(input: PostRegisterRequestBean?): LiveData<Resource<PostRegisterResponseData>> {

            return if (input == null) {
                AbsentLiveData.create()
            } else {
                improveRegisterRepository.postRegister(input)
            }
        }
    })

    /**
     * 请求修改医生信息
     */
    val postUpdateRegisterResponse: LiveData<Resource<Any>> = Transformations.switchMap(
            postUpdateRegisterRequest, object : Function<PostRegisterRequestBean, LiveData<Resource<Any>>> {

        override fun apply(input: PostRegisterRequestBean?): LiveData<Resource<Any>> {

            return if (input == null) {
                AbsentLiveData.create()
            } else {
                improveRegisterRepository.postUpdateRegister(input, doctorId)
            }
        }
    })


}

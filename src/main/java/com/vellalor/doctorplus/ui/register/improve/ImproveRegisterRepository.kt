/*
 * Wraps each register-related server call in its own NetworkBoundResource and returns that
 * resource's LiveData of Resource. Every method builds a fresh anonymous resource whose only job
 * is to supply the call in createCall. Doctor class and department requests send the fields of a
 * new BaseRequestBean as a map, registration sends the request bean as a map, and uploads send
 * multipart parts. Each call to a method therefore starts a separate request, and nothing is
 * cached or shared between calls.
 */
package com.vellalor.doctorplus.ui.register.improve

import androidx.lifecycle.LiveData
import com.vellalor.doctorplus.base.BaseRepository
import com.vellalor.doctorplus.base.BaseRequestBean
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.NetworkBoundResource
import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.network.vo.UploadFileResponseData
import com.vellalor.doctorplus.ui.register.bean.PostRegisterRequestBean
import com.vellalor.doctorplus.ui.register.improve.bean.DeptListResponseData
import com.vellalor.doctorplus.ui.register.improve.bean.DoctorClassResponseData
import com.vellalor.doctorplus.ui.register.improve.bean.PostRegisterResponseData
import com.vellalor.doctorplus.util.BeanUtil
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ImproveRegisterRepository : BaseRepository() {

    fun fetchDoctorClass(): LiveData<Resource<DoctorClassResponseData>> {

        return object : NetworkBoundResource<DoctorClassResponseData, RealResponseBody<DoctorClassResponseData>>() {

            /**
             * These hooks are left empty here and in every other method, so a caller learns the
             * outcome only from the returned Resource stream.
             */
            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: DoctorClassResponseData?) {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<DoctorClassResponseData>>> {

                return ApiManager.doctorplusApi.fetchDoctorClass(
                        BeanUtil.beanToMap(BaseRequestBean()))
            }

        }.asLiveData()
    }

    fun fetchDeptList(): LiveData<Resource<DeptListResponseData>> {

        return object : NetworkBoundResource<DeptListResponseData, RealResponseBody<DeptListResponseData>>() {

            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: DeptListResponseData?) {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<DeptListResponseData>>> {

                return ApiManager.doctorplusApi.fetchDeptList(
                        BeanUtil.beanToMap(BaseRequestBean()))
            }

        }.asLiveData()
    }

    /**
     * Sends every path in the list in one multipart request, so an empty list gives a request with
     * no parts.
     */
    fun uploadFile(compressImgageLocalFiles: List<String>): LiveData<Resource<UploadFileResponseData>> {

        return object : NetworkBoundResource<UploadFileResponseData, RealResponseBody<UploadFileResponseData>>() {

            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: UploadFileResponseData?) {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<UploadFileResponseData>>> {

                val files: MutableList<MultipartBody.Part> = mutableListOf()
                for (path in compressImgageLocalFiles) {

                    val file = File(path)

                    // Every part is sent as image/jpg. OkHttp reads the file only when the body is
                    // written, so an unreadable path fails during the request rather than at this
                    // line.
                    val requestFile = RequestBody.create(MediaType.parse("image/jpg"), file)
                    // All parts share the form field name file and keep the local file name; for
                    // example, /sdcard/a/p1.jpg becomes a part named file with filename p1.jpg.
                    val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
                    files.add(body)
                }

                return ApiManager.doctorplusApi.uploadFile(files)
            }

        }.asLiveData()
    }

    fun postRegister(requestBean: PostRegisterRequestBean):
            LiveData<Resource<PostRegisterResponseData>> {

        return object : NetworkBoundResource<PostRegisterResponseData, RealResponseBody<PostRegisterResponseData>>() {

            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: PostRegisterResponseData?) {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<PostRegisterResponseData>>> {

                return ApiManager.doctorplusApi.postRegister(
                        BeanUtil.beanToMap(requestBean))
            }

        }.asLiveData()
    }

    fun postUpdateRegister(requestBean: PostRegisterRequestBean, doctorId: Long):
            LiveData<Resource<Any>> {

        return object : NetworkBoundResource<Any, RealResponseBody<Any>>() {

            override fun onFetchFailed() {

            }

            override fun onFetchSuccess(item: Any?) {

            }

            override fun createCall(): LiveData<ApiResponse<RealResponseBody<Any>>> {

                val map = BeanUtil.beanToMap(requestBean)
                // The doctor id is added as a string and replaces any id key already in the map;
                // for example, doctorId 42 sends id=42 alongside the bean's fields.
                map.put("id", doctorId.toString())

                return ApiManager.doctorplusApi.postUpdateRegister(map)
            }

        }.asLiveData()
    }
}

/*
 * Declares the doctor's schedule endpoints for Retrofit: the service settings, month and day
 * schedules, the weekday regular schedule and the special schedule, and the switches for fast,
 * picture-and-text and video consultations. GET methods send their map as query parameters. POST
 * methods are form-encoded and send it as form fields. Paths are relative to the Retrofit base
 * URL. Each method returns LiveData<ApiResponse<RealResponseBody<T>>>, the shape
 * LiveDataCallAdapterFactory adapts, so a request goes out only once that LiveData is observed.
 * The switch endpoints declare their data as Any, while the three save and reset endpoints share
 * SaveNormalScheduleResponseData.
 */
package com.vellalor.doctorplus.network

import androidx.lifecycle.LiveData

import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.ui.schedule.bean.DateScheduleResponseData
import com.vellalor.doctorplus.ui.schedule.bean.DoctorServiceConfigResponseData
import com.vellalor.doctorplus.ui.schedule.bean.MonthScheduleResponseData
import com.vellalor.doctorplus.ui.schedule.normal.bean.NormalScheduleResponseData
import com.vellalor.doctorplus.ui.schedule.normal.bean.SaveNormalScheduleResponseData

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Keeps wildcards out of the generic parameter types that Retrofit reads by reflection, so
 * Map<String, Any> is seen as Map<String, Object>.
 */
@JvmSuppressWildcards
interface ScheduleApi {

    //--------------------------------------         排班相关       start       ---------------------------------------------

    /**
     * 获取医生服务配置和个人普通排班情况
     */
    @GET("app/schedule/fetchDoctorServiceConfig.do")
    fun fetchDoctorServiceConfig(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<DoctorServiceConfigResponseData>>>

    /**
     * 获取医生某个月的排班
     */
    @GET("app/schedule/fetchMonthSchedule.do")
    fun fetchMonthSchedule(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<MonthScheduleResponseData>>>

    /**
     * 获取某天的排班
     */
    @GET("app/schedule/fetchDateSchedule.do")
    fun fetchDateSchedule(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<DateScheduleResponseData>>>

    /**
     * 开关极速问诊
     */
    @FormUrlEncoded
    @POST("app/schedule/postUpdateFastFlag.do")
    fun postUpdateFastFlag(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 开关图文预约
     */
    @FormUrlEncoded
    @POST("app/schedule/postUpdateImgBookFlag.do")
    fun postUpdateImgBookFlag(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 开关视频预约
     */
    @FormUrlEncoded
    @POST("app/schedule/postUpdateVideoBookConfig.do")
    fun postUpdateVideoBookConfig(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 获取某个星期几的常规排班
     */
    @GET("app/schedule/fetchNormalSchedule.do")
    fun fetchNormalSchedule(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<NormalScheduleResponseData>>>

    /**
     * 保存某个星期几的常规排班
     */
    @FormUrlEncoded
    @POST("app/schedule/postSaveNormalSchedule.do")
    fun postSaveNormalSchedule(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<SaveNormalScheduleResponseData>>>

    /**
     * 保存某天的特殊号源排班
     */
    @FormUrlEncoded
    @POST("app/schedule/postSaveSpecialSchedule.do")
    fun postSaveSpecialSchedule(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<SaveNormalScheduleResponseData>>>

    /**
     * 恢复成常规号源
     */
    @FormUrlEncoded
    @POST("app/schedule/postResetNormalSchedule.do")
    fun postResetNormalSchedule(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<SaveNormalScheduleResponseData>>>

    //--------------------------------------         排班相关       end       ---------------------------------------------
}

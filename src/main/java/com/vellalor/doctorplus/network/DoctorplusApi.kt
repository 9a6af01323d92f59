/*
 * Declares the backend HTTP endpoints the doctor app calls, as a Retrofit service interface that
 * Retrofit turns into a working client at runtime. Each method maps to one relative path and
 * returns LiveData<ApiResponse<RealResponseBody<T>>>, where T is the response data class for that
 * screen, or Any when the caller only needs success or failure. Read-style and many write-style
 * calls are GET requests that put the whole params map into the query string via @QueryMap. Form
 * submissions use @FormUrlEncoded POST with @FieldMap, and file upload sends a list of multipart
 * parts. Retrofit can only build this interface if its builder has a call adapter factory that
 * yields LiveData of ApiResponse. Paths without a leading slash resolve against the base URL,
 * while the one that starts with "/" resolves from the host root and drops any path segment of the
 * base URL.
 */
package com.vellalor.doctorplus.network

import androidx.lifecycle.LiveData

import com.vellalor.doctorplus.network.vo.ApiResponse
import com.vellalor.doctorplus.network.vo.RealResponseBody
import com.vellalor.doctorplus.network.vo.UploadFileResponseData
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.CommentByIdResponseData
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.PhrasesResponseData
import com.vellalor.doctorplus.ui.chatinquiry.rxhistory.bean.PatientRxHistoryResponseData
import com.vellalor.doctorplus.ui.chatinquiry.wait.bean.ConsultationWaitListResponseData
import com.vellalor.doctorplus.ui.consultation.other.bean.ConsultationOtherListResponseData
import com.vellalor.doctorplus.ui.home.bean.UpdateinfoResponseData
import com.vellalor.doctorplus.ui.home.history.bean.MyPatientByGroupResponseData
import com.vellalor.doctorplus.ui.home.history.bean.MyPatientResponseData
import com.vellalor.doctorplus.ui.home.history.fans.bean.FansResponseData
import com.vellalor.doctorplus.ui.home.history.manage.bean.GroupListResponseData
import com.vellalor.doctorplus.ui.home.history.patient.inquirylist.bean.PatientConsultationResponseData
import com.vellalor.doctorplus.ui.home.homepage.achievements.bean.AchievementsResponseData
import com.vellalor.doctorplus.ui.home.homepage.bean.HomepageModuleResponseData
import com.vellalor.doctorplus.ui.home.homepage.bean.HomepagerAchievementResponseData
import com.vellalor.doctorplus.ui.home.homepage.bean.TacticsResponseData
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.bean.DoctorArticleDetailResponseData
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.bean.DoctorArticleResponseData
import com.vellalor.doctorplus.ui.home.homepage.showqrcode.bean.DoctorQrCodeData
import com.vellalor.doctorplus.ui.home.mine.bean.DoctorCountAllResponseData
import com.vellalor.doctorplus.ui.home.mine.bean.DoctorInfoResponseData
import com.vellalor.doctorplus.ui.home.mine.bean.TencentImSignResponseData
import com.vellalor.doctorplus.ui.home.mine.evaluation.bean.EvaluationCommentsResponseData
import com.vellalor.doctorplus.ui.home.mine.evaluation.bean.EvaluationTagResponseData
import com.vellalor.doctorplus.ui.home.mine.income.detail.bean.DoctorGetDetailResponseData
import com.vellalor.doctorplus.ui.home.mine.showcertificate.bean.MycertificateResponseData
import com.vellalor.doctorplus.ui.login.bean.LoginResponseData
import com.vellalor.doctorplus.ui.login.changepwd.ChangePwdResponseData
import com.vellalor.doctorplus.ui.make.appenddesc.bean.DoctorAdviceResponseData
import com.vellalor.doctorplus.ui.make.bean.DocdescTemplateResponseData
import com.vellalor.doctorplus.ui.make.bean.RecreateInfoResponseData
import com.vellalor.doctorplus.ui.prescription.data.ChineseMedicineResponseData
import com.vellalor.doctorplus.ui.prescription.data.DiseaseResponseData
import com.vellalor.doctorplus.ui.prescription.data.MyPrescriptionDetailResponseData
import com.vellalor.doctorplus.ui.prescription.data.MyPrescriptionListResponseData
import com.vellalor.doctorplus.ui.prescription.data.PatientInfoResponseData
import com.vellalor.doctorplus.ui.prescription.data.PostPrescriptionResponseData
import com.vellalor.doctorplus.ui.prescription.data.WesternMedicineResponseData
import com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.bean.DefaultSpecResponseData
import com.vellalor.doctorplus.ui.register.bean.PostCheckMobileResponseData
import com.vellalor.doctorplus.ui.register.bean.UserAgreementResponseData
import com.vellalor.doctorplus.ui.register.improve.bean.DeptListResponseData
import com.vellalor.doctorplus.ui.register.improve.bean.DoctorClassResponseData
import com.vellalor.doctorplus.ui.register.improve.bean.PostRegisterResponseData
import com.vellalor.doctorplus.ui.register.improve.hosipital.bean.HosipitalsResponseData
import com.vellalor.doctorplus.ui.share.bean.DefaultStoreResponseData
import com.vellalor.doctorplus.ui.share.bean.ShareorderResponseData
import com.vellalor.doctorplus.ui.share.selectstore.entity.bean.NearbyStoresResponseData
import com.vellalor.doctorplus.ui.share.selectstore.selectcity.bean.CitiesResponseData
import com.vellalor.doctorplus.ui.share.selectstore.virtual.bean.VirtualStoreResponseData
import com.vellalor.doctorplus.ui.splash.bean.GuideImageResponseData
import com.vellalor.doctorplus.ui.splash.bean.SplashImageResponseData
import com.vellalor.doctorplus.ui.tactic.detail.bean.TacticDetailResponseData
import com.vellalor.doctorplus.ui.template.drug.bean.DrugTemplateResponseData
import com.vellalor.doctorplus.ui.template.rx.bean.RxTemplateResponseData
import com.vellalor.doctorplus.ui.template.rxdetail.bean.RxTemplateDetailResponseData
import com.vellalor.doctorplus.ui.videoinquiry.advisory.bean.PrescriptionGoodsResponseData
import com.vellalor.doctorplus.ui.videoinquiry.advisory.bean.TencentVideoSigResponseData
import com.vellalor.doctorplus.ui.videoinquiry.book.bean.ConsultationBookListResponseData
import com.vellalor.doctorplus.ui.videoinquiry.detail.bean.OrderDetailResponseData

import okhttp3.MultipartBody

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap

@JvmSuppressWildcards
interface DoctorplusApi {

    //----------------------------------------       登录相关       start       ---------------------------------------------

    /**
     * 检查版本更新
     */
    @GET("app/appVersionManage/checkVersion.do")
    fun fetchUpdateinfo(@QueryMap params: Map<String, Any>): LiveData<ApiResponse<RealResponseBody<UpdateinfoResponseData>>>

    /**
     * 获取引导页
     */
    @GET("app/start/getGuidePage.do")
    fun fetchGuideImage(@QueryMap params: Map<String, Any>): LiveData<ApiResponse<RealResponseBody<GuideImageResponseData>>>

    /**
     * 获取启动页
     */
    @GET("app/start/getStartPage.do")
    fun fetchSplashImage(@QueryMap params: Map<String, Any>): LiveData<ApiResponse<RealResponseBody<SplashImageResponseData>>>

    /**
     * 密码登录接口
     */
    @FormUrlEncoded
    @POST("app/doctor/loginApp.do")
    fun postPasswordLogin(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<LoginResponseData>>>

    /**
     * 短信验证登录接口
     */
    @FormUrlEncoded
    @POST("app/doctor/loginAppByCode.do")
    fun postSmsLogin(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<LoginResponseData>>>

    /**
     * 登出接口
     */
    @GET("app/doctor/logout.do")
    fun postLogout(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 通过验证码修改医生密码
     */
    @FormUrlEncoded
    @POST("app/doctor/changePwdByCode.do")
    fun changePwdByCode(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<ChangePwdResponseData>>>
    //----------------------------------------       登录相关       end       ---------------------------------------------

    //--------------------------------------         注册相关       start       ---------------------------------------------
    /**
     * 验证手机号是否已注册
     */
    @GET("app/doctor/checkMobile.do")
    fun postCheckMobile(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<PostCheckMobileResponseData>>>

    /**
     * 提交注册完善信息
     */
    @FormUrlEncoded
    @POST("app/doctor/add.do")
    fun postRegister(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<PostRegisterResponseData>>>

    /**
     * 完善注册完善信息
     */
    @FormUrlEncoded
    @POST("app/doctor/update.do")
    fun postUpdateRegister(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 查询医院信息
     */
    @GET("mp/hosipitalInfo/pageSearch.do")
    fun fetchHosipitals(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<HosipitalsResponseData>>>

    /**
     * 医生职称接口
     */
    @GET("app/doctor/doctorClass.do")
    fun fetchDoctorClass(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<DoctorClassResponseData>>>

    /**
     * 获取医院科室信息
     */
    @GET("doctor/findDeptList.do")
    fun fetchDeptList(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<DeptListResponseData>>>

    //--------------------------------------         注册相关       end       ---------------------------------------------
    //--------------------------------------         发送验证码相关       start       ---------------------------------------------

    /**
     * 发送短信验证码
     */
    @GET("app/doctor/sendNew.do")
    fun postSendSmsCode(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>


    //--------------------------------------         发送验证码相关       end       ---------------------------------------------
    //--------------------------------------         接诊相关       start       ------------------------------------------------

    /**
     * 接单
     */
    @GET("app/doctor/joinLineQueue.do")
    fun postAcceptOrder(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 取消
     */
    @GET("app/doctor/cancelOrder.do")
    fun postCancelOrder(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 完成
     */
    @GET("app/doctor/hangUpLine.do")
    fun postCompleteOrder(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 设置在线状态
     */
    @GET("app/doctor/acceptState.do")
    fun postSetOnline(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    //--------------------------------------         接诊相关       end       ------------------------------------------------
    //--------------------------------------         问诊待接诊相关        start       --------------------------------------------

    /**
     * 问诊咨询待接诊列表
     */
    @GET("consultationOrder/listAllWaitOrder.do")
    fun fetchConsultationWaitList(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<ConsultationWaitListResponseData>>>

    /**
     * 问诊咨询进行中列表
     */
    @GET("consultationOrder/listAllLineOrder.do")
    fun fetchConsultationIngList(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<ConsultationWaitListResponseData>>>

    /**
     * 问诊咨询其他列表
     */
    @GET("consultationOrder/pageCancelOrder.do")
    fun fetchConsultationOtherList(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<ConsultationOtherListResponseData>>>

    /**
     * 问诊咨询预约列表
     */
    @GET("consultationOrder/listBookOrder.do")
    fun fetchConsultationBookList(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<ConsultationBookListResponseData>>>

    /**
     * 患者历史处方单列表（咨询）
     */
    @GET("app/prescription/listWithDetail.do")
    fun fetchPatientRxHistory(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<PatientRxHistoryResponseData>>>

    /**
     * 查询评论详情（咨询）
     */
    @GET("app/commentController/getCommentById.do")
    fun fetchCommentById(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<CommentByIdResponseData>>>

    //--------------------------------------         问诊待接诊相关        end       --------------------------------------------
    //--------------------------------------         Cart相关       start       ------------------------------------------------
    /**
     * 查看订单详情
     */
    @GET("consultationOrder/getOrderDetails.do")
    fun fetchOrderDetails(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<OrderDetailResponseData>>>

    /**
     * 获取首页模块
     */
    @GET("app/appResource/getIndexItem.do")
    fun fetchHomepageModule(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<HomepageModuleResponseData>>>

    //--------------------------------------         Cart相关       end       ------------------------------------------------
    //--------------------------------------         Mine相关       start       ------------------------------------------------
    /**
     * 获取医生信息
     */
    @GET("app/doctor/get.do")
    fun fetchDoctorInfo(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<DoctorInfoResponseData>>>

    /**
     * 完善专业信息
     */
    @FormUrlEncoded
    @POST("app/doctor/editProfessional.do")
    fun postEditDoctorProfessional(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 完善个人简介
     */
    @FormUrlEncoded
    @POST("app/doctor/editDesc.do")
    fun postEditDoctorDesc(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 获取腾讯云IM签名
     */
    @GET("app/doctor/getUserSign.do")
    fun fetchTencentImSign(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<TencentImSignResponseData>>>

    /**
     * 多文件上传接口
     */
    @Multipart
    @POST("app/file/addFile.do")
    fun uploadFile(@Part parts: List<MultipartBody.Part>)
            : LiveData<ApiResponse<RealResponseBody<UploadFileResponseData>>>

    /**
     * 获取我的成就
     */
    @GET("app/doctor/getMyAchievement.do")
    fun fetchMyAchievement(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<AchievementsResponseData>>>

    /**
     * 分页查询粉丝列表
     */
    @GET("app/doctorAttention/pageFans.do")
    fun fetchFans(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<FansResponseData>>>

    /**
     * 管理患者分组
     */
    @GET("group/getGroupList.do")
    fun fetchGroupList(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<GroupListResponseData>>>

    /**
     * 新建分组
     */
    @GET("group/addGroup.do")
    fun postAddGroup(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 查询我的同诊患者
     */
    @GET("app/doctor/getMyPatient.do")
    fun fetchMyPatient(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<MyPatientResponseData>>>
    /**
     * 查询我的同诊患者按分组
     */
    @GET("app/doctor/getMyPatientByGroup.do")
    fun fetchMyPatientByGroup(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<MyPatientByGroupResponseData>>>

    /**
     * 删除分组
     */
    @GET("group/deleteGroup.do")
    fun postDeleteGroup(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 更新分组
     */
    @GET("group/updateGroup.do")
    fun postUpdateGroup(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 将同诊患者添加到分组
     */
    @GET("patientGroup/addPatientToGroup.do")
    fun postAddPatientToGroup(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 获取关于我们信息
     */
    @GET("app/index/getIntroduce.do")
    fun fetchAbout(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<UserAgreementResponseData>>>

    /**
     * app修改意见
     */
    @FormUrlEncoded
    @POST("suggestion/addAppSuggestion.do")
    fun postAppSuggestion(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 获取生成二维码参数
     */
    @GET("app/doctor/getVcode.do")
    fun getDoctorQrCode(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<DoctorQrCodeData>>>

    /**
     * 添加常用语
     */
    @GET("app/doctorPhrase/add.do")
    fun postAddPhrases(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 查询带默认常用语
     */
    @GET("app/doctorPhrase/list.do")
    fun fetchDoctorPhrase(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<PhrasesResponseData>>>

    /**
     * 删除常用语
     */
    @GET("app/doctorPhrase/delete.do")
    fun postDeletePhrases(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 上传证书
     */
    @GET("app/doctor/addCheck.do")
    fun postCertificate(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 查询证书
     */
    @GET("app/doctor/getDocCheck.do")
    fun fetchMycertificate(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<MycertificateResponseData>>>

    /**
     * 中药查询接口
     */
    @GET("app/speechenterCm/searchZy.do")
    fun getChineseMedicineList(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<ChineseMedicineResponseData>>>

    /**
     * 病种查询接口
     */
    @GET("app/diseaseClassCode/appListSearch.do")
    fun getDiseaseList(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<DiseaseResponseData>>>

    /**
     * 西药查询
     */
    @GET("app/prescriptionGoodsinfo/appSearch.do")
    fun getWesternMedicineList(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<WesternMedicineResponseData>>>

    /**
     * 查询默认规格
     */
    @GET("defaultSpecification/getDefaultSpec.do")
    fun fetchDefaultSpec(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<DefaultSpecResponseData>>>

    /**
     * 查询常用处方
     */
    @GET("app/goodTemplate/listGoodTemplate.do")
    fun fetchDrugTemplate(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<DrugTemplateResponseData>>>

    /**
     * 查询特殊药品
     */
    @GET("app/specialDrug/listSpecialDrug.do")
    fun fetchSpecialDrugs(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<DrugTemplateResponseData>>>

    /**
     * 默认开方模板
     */
    @GET("app/doctorAdvice/getDoctorAdvice.do")
    fun fetchDocdescTemplate(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<DocdescTemplateResponseData>>>

    /**
     * 医嘱列表
     */
    @GET("app/doctorAdvice/listDoctorAdvice.do")
    fun fetchDoctorAdvice(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<DoctorAdviceResponseData>>>

    /**
     * 新建常用处方
     */
    @GET("/app/goodTemplate/addGoodTemplate.do")
    fun postAddDrugTemplate(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 删除常用处方
     */
    @GET("app/goodTemplate/delGoodTemplate.do")
    fun postDeleteDrugTemplate(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 提交中药分享单
     */
    @FormUrlEncoded
    @POST("app/specialDrug/submitChineseRx.do")
    fun postChineseShareorder(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<ShareorderResponseData>>>

    /**
     * 提交西药分享单
     */
    @FormUrlEncoded
    @POST("app/specialDrug/submitWestRx.do")
    fun postWestShareorder(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<ShareorderResponseData>>>

    /**
     * 查询默认门店信息
     */
    @GET("app/doctorDefaultStore/getDefaultStore.do")
    fun fetchDefaultStore(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<DefaultStoreResponseData>>>

    /**
     * 查询我的处方单列表
     */
    @GET("app/prescription/appList.do")
    fun fetchMYPrescriptionList(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<MyPrescriptionListResponseData>>>

    /**
     * 查询处方单详情
     */
    @GET("app/prescription/appGet.do")
    fun fetchMYPrescriptionDetail(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<MyPrescriptionDetailResponseData>>>

    /**
     * 新建常用方
     */
    @FormUrlEncoded
    @POST("app/rxTemplate/addRxTemplate.do")
    fun postAddRxTemplate(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 常用方列表
     */
    @GET("app/rxTemplate/listRxTemplate.do")
    fun fetchRxTemplate(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<RxTemplateResponseData>>>

    /**
     * 常用方详情
     */
    @GET("app/rxTemplate/getRxTemplateDetail.do")
    fun fetchRxTemplateDetail(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<RxTemplateDetailResponseData>>>

    /**
     * 删除常用方
     */
    @GET("app/rxTemplate/delRxTemplate.do")
    fun postDeleteRxTemplate(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 修改常用方
     */
    @GET("app/rxTemplate/updateRxTemplate.do")
    fun reeditRxTemplate(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 查询开方详情
     */
    @GET("app/prescription/getOldRx.do")
    fun fetchRecreateInfo(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<RecreateInfoResponseData>>>

    //--------------------------------------         Mine相关       end       ------------------------------------------------
    //--------------------------------------         Income相关       start       ------------------------------------------------
    /**
     * 获取支付数量统计
     */
    @GET("payRecord/payDoctorCountAll.do")
    fun fetchDoctorCountAll(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<DoctorCountAllResponseData>>>

    /**
     * 查询患者咨询单
     */
    @GET("app/doctor/listPatientConsultation.do")
    fun fetchPatientConsultation(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<PatientConsultationResponseData>>>

    /**
     * 查询收入详情
     */
    @GET("payRecord/payDoctorGet.do")
    fun fetchDoctorGetDetail(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<DoctorGetDetailResponseData>>>

    //--------------------------------------         Income相关       end       ------------------------------------------------
    //--------------------------------------         文章相关       start       ------------------------------------------------
    /**
     * 获取文章列表
     */
    @GET("app/doctorArticle/getArticlePage.do")
    fun fetchDoctorArticle(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<DoctorArticleResponseData>>>

    /**
     * 新建文章
     */
    @FormUrlEncoded
    @POST("app/doctorArticle/addArticle.do")
    fun postDoctorArticle(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 删除文章
     */
    @GET("app/doctorArticle/deleteArticle.do")
    fun postDeleteDoctorArticle(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    /**
     * 获取文章详情
     */
    @GET("app/doctorArticle/getArticle.do")
    fun fetchDoctorArticleDetail(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<DoctorArticleDetailResponseData>>>

    /**
     * 修改文章
     */
    @FormUrlEncoded
    @POST("app/doctorArticle/updateArticle.do")
    fun postReeditArticle(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<Any>>>

    //--------------------------------------         文章相关       end       ------------------------------------------------
    //--------------------------------------         问诊相关       start       ------------------------------------------------
    /**
     * 腾讯视频配置信息
     */
    @GET("app/tencentConfig/config.do")
    fun fetchTencentVideoSig(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<TencentVideoSigResponseData>>>

    /**
     * 获取处方单内药品
     */
    @GET("ko/consultation/getPrescriptionByOrderId.do")
    fun fetchPrescriptionGoods(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<PrescriptionGoodsResponseData>>>

    /**
     * 获取患者信息
     */
    @GET("app/consultation/appGetPatientInfo.do")
    fun fetchPatientInfo(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<PatientInfoResponseData>>>

    /**
     * 提交处方单
     */
    @FormUrlEncoded
    @POST("app/consultation/appSubmitGoods.do")
    fun postPrescription(@FieldMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<PostPrescriptionResponseData>>>

    //--------------------------------------         问诊相关       end       ------------------------------------------------
    //--------------------------------------         首页相关       start       ------------------------------------------------
    /**
     * 获取首页绩效
     */
    @GET("app/doctor/getIndexAchievement.do")
    fun fetchHomepagerAchievement(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<HomepagerAchievementResponseData>>>

    /**
     * 获取技巧列表
     */
    @GET("app/tactic/getTacticPage.do")
    fun fetchTactics(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<TacticsResponseData>>>

    /**
     * 获取指定技巧详情
     */
    @GET("app/tactic/getTactic.do")
    fun fetchTacticDetail(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<TacticDetailResponseData>>>
    //--------------------------------------         首页相关       end       ------------------------------------------------
    //--------------------------------------         评价相关       start       ------------------------------------------------
    /**
     * 查询医生评价标签
     */
    @GET("app/commentController/listDoctorLabel.do")
    fun fetchEvaluationTag(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<EvaluationTagResponseData>>>

    /**
     * 查询医生评价
     */
    @GET("app/commentController/listDoctorComment.do")
    fun fetchEvaluationComments(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<EvaluationCommentsResponseData>>>
    //--------------------------------------         评价相关       end       ------------------------------------------------
    //--------------------------------------         分享相关       start       ------------------------------------------------
    /**
     * 获取城市
     */
    @GET("city/getAppCityList.do")
    fun fetchCities(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<CitiesResponseData>>>

    /**
     * 获取附近门店信息
     */
    @GET("app/doctorDefaultStore/listNearbyStore.do")
    fun fetchNearbyStores(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<NearbyStoresResponseData>>>

    /**
     * 获取云店信息
     */
    @GET("app/doctorDefaultStore/getCloudStore.do")
    fun fetchVirtualStore(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<VirtualStoreResponseData>>>
    //--------------------------------------         分享相关       end       ------------------------------------------------
    //--------------------------------------         协议相关       start       ------------------------------------------------
    /**
     * 获取用户协议
     */
    @GET("app/index/getUserAgreement.do")
    fun fetchUserAgreement(@QueryMap params: Map<String, Any>)
            : LiveData<ApiResponse<RealResponseBody<UserAgreementResponseData>>>
    //--------------------------------------         协议相关       end       ------------------------------------------------
}

package com.vellalor.doctorplus.ui.consultation.other.bean

/**
 * @Desc    更多问诊列表实体类
 * @File    ConsultationOtherListBean.kt
 * @Package com.vellalor.doctorplus.ui.consultation.other.bean
 */
data class ConsultationOtherListBean(
    // 接收诊单时间
    val acceptTime: String,
    // 接收诊单时间
    val acceptTimeStr: Long,
    // 年龄
    val age: String,
    // 是否过敏
    val allergy: String,
    // 过敏描述
    val allergyDesc: String,
    // 就诊人地址
    val area: String,
    // 接诊时间
    val beginTime: String,
    // 取消类型提醒
    val cancelDesc: String,
    // 问诊来源
    val orderSource: Int,
    // 取消类型
    val cancelType: Int,
    // 结束时间
    val endTime: String,
    // 结束时间
    val endTimeStr: Long,
    // 问诊单id
    val id: Long,
    //  病情描述
    val illnessDesc: String,
    // IM用户id
    val imUserId: String,
    // 姓名
    val name: String,
    // 就诊人id
    val patientId: Long,
    // 处方id
    val prescriptionId: String,
    // 处方编号
    val prescriptionNumber: String,
    // 检查报告
    val reportPic: String,
    // 处方链接
    val rxUrl: String,
    // 性别
    val sex: String,
    // 问诊单状态
    val status: Int,
    // 状态描述
    val statusDesc: String,
    // 问诊类型
    val type: Int,
    val headImgUrl: String,
    val realType: Int,
    val typeStr: String
)

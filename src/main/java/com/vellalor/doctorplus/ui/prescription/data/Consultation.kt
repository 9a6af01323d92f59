package com.vellalor.doctorplus.ui.prescription.data

/**
 * All fields are non-null with no defaults, so every value, including empty strings, must be
 * supplied at construction. The Int flags isFamilyIllness, isLastUnusual, hasLiverDisease and
 * isPregnant carry no Boolean type; their value meaning is set wherever this is filled.
 */
data class Consultation(
    //问诊主键ID
    var id: Long,
    //病人主键ID
    var patientId: Long,
    //诊断标题
    var diagnose: String,
    //诊断内容
    var diagnoseDesc: String,
    //问诊时间
    var consultationPeriod: String,
    //病人姓名
    var patientName: String,
    //病人性别
    var patientSex: String,
    //病人年龄
    var patientAge: String,
    //病人主诉
    var patientComplain: String,
    //证件类型
    var idcardTypeName: String,
    //身份证号
    var idcard: String,
    //省
    var provinceName: String,
    //市
    var cityName: String,
    //电话号码
    var phone: String,
    //检查报告-图片
    var reportPics: String,
    //体重
    var weight: Int,
    //患病时间
    val illnessTime: String,
    //患病与治疗经过
    val illnessHistory: String,
    //过敏史
    val allergyHistory: String,
    //家族史
    val isFamilyIllness: Int,
    val isLastUnusual: Int,
    //是否有肝肾疾病史?
    val hasLiverDisease: Int,
    //是否怀孕或哺乳期
    val isPregnant: Int

)

package com.vellalor.doctorplus.ui.chatinquiry.wait.bean

/**
 * beginTimeStr and acceptTimeStr hold numeric timestamps despite their names, while beginTime is a
 * string.
 */
data class ConsultationWaitBean(
        //年龄
        val age: String,
        //过敏史
        val allergy: String,
        //过敏史描述
        val allergyDesc: String,
        //绿通标签
        val area: String,
        //等待时长
        val beginTime: String,
        //入组时间
        val beginTimeStr: Long,
        val doctorId: Long,
        //就诊人头像
        val headImgUrl: String,
        //消息id
        val id: Long,
        //病情概要
        val illnessDesc: String,
        //IM用户id
        val imUserId: String,
        //就诊人姓名
        val name: String,
        //来源（1线上，2deviceId为0 3deviceId非0）
        val orderSource: Int,
        //患者ID
        val patientId: String,
        //主题详情 未读消息，问题
        val reportPic: String,
        //咨询问诊ID 进入对方的房间传递该ID
        val roomId: String,
        //性别 0 未知，1 男，2 女
        val sex: String,
        //0：图文1：语音2：视频
        val realType: Int,
        //图文、语音、视频
        val typeStr: String,
        //是否视频
        val videoFlag: Int,
        //未受理等待超时没有
        val acceptTimeStr: Long,
        var initWaitSeconds: Long
)

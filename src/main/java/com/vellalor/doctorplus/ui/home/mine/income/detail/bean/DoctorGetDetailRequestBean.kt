/*
 * Holds paging and filter parameters for an income detail request; only type has no default and
 * must be given.
 */
package com.vellalor.doctorplus.ui.home.mine.income.detail.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class DoctorGetDetailRequestBean(//收入明细请求参数
    val pageNum: String = "1",//页码
    val type: String,//服务类型
    val bigType: String = "1",
    val doctorId: String = "",//医生id
    val isTui: String = "-1",//是否是退款收入
    val getType: String = "0",
    val pageSize: String = "20"//每页条数
):BaseRequestBean()

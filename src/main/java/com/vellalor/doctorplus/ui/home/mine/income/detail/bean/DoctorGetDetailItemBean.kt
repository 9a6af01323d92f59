package com.vellalor.doctorplus.ui.home.mine.income.detail.bean

/**
 * One row of the income detail list. The adapter reads isTui to choose the sign and colour of
 * getCash.
 */
data class DoctorGetDetailItemBean(//明细数据
    val getTypeStr: String, //服务类型
    val occurTimeStr: String, //明细发生时间
    val getCash: Float, //收入
    val isTui: Int //是否是退款收入 1是
)

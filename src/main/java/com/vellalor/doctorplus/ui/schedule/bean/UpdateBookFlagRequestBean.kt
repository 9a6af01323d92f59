package com.vellalor.doctorplus.ui.schedule.bean

import com.vellalor.doctorplus.base.BaseRequestBean

/**
 * 图文/视频预约开关：enable "1" 开启 "0" 关闭；price 只在开启时带上，null 时不发送
 */
data class UpdateBookFlagRequestBean(
    val enable: String,
    val price: String? = null
) : BaseRequestBean()

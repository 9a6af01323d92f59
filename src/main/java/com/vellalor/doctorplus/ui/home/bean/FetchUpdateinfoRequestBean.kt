/*
 * Carries the device type, default "1", in a request for update information.
 */
package com.vellalor.doctorplus.ui.home.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class FetchUpdateinfoRequestBean(
    val deviceType: String = "1"
) : BaseRequestBean()

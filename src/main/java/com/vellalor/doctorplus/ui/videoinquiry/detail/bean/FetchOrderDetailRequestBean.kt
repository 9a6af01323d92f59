/*
 * Request body that carries the id of the order whose detail is fetched.
 */
package com.vellalor.doctorplus.ui.videoinquiry.detail.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class FetchOrderDetailRequestBean(val orderId : String) : BaseRequestBean()

/*
 * Request body naming an order by id; acceptSource defaults to "2" unless given.
 */
package com.vellalor.doctorplus.ui.chatinquiry.detail.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class OrderRequestBean(
    val orderId:String,
    val acceptSource:String = "2",
):BaseRequestBean()

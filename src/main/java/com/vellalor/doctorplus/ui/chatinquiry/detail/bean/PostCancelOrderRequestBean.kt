/*
 * Request body naming an order to cancel, with its cancel type and description.
 */
package com.vellalor.doctorplus.ui.chatinquiry.detail.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class PostCancelOrderRequestBean(
  val  cancelDec: String,
    val cancelType:String,
    val orderId:String,
):BaseRequestBean()

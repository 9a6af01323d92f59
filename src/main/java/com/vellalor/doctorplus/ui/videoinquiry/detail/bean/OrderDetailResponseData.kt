/*
 * Response wrapper whose only field is the returned order detail.
 */
package com.vellalor.doctorplus.ui.videoinquiry.detail.bean

data class OrderDetailResponseData(val order : OrderDetailBean)

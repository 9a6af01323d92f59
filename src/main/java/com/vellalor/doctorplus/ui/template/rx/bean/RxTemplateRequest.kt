/*
 * Paged query for templates of one rxType, where pageSize defaults to the text "20".
 */
package com.vellalor.doctorplus.ui.template.rx.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class RxTemplateRequest(val rxType:String,val pageNum:String,val pageSize:String="20"):BaseRequestBean()

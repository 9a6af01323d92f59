/*
 * Request payload with a prescription id and store number, extending BaseRequestBean.
 */
package com.vellalor.doctorplus.ui.make.bean

import com.vellalor.doctorplus.base.BaseRequestBean

data class FetchRecreateInfoRequestBean(val prescriptionId:String,val storeNo:String):BaseRequestBean()

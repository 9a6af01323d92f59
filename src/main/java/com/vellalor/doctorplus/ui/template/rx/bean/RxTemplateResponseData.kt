/*
 * One returned page of RxTemplateBean items, plus its pageNum and next flag.
 */
package com.vellalor.doctorplus.ui.template.rx.bean

data class RxTemplateResponseData(val next: Boolean,val pageNum: Int,val list:List<RxTemplateBean>)

/*
 * The city response body, holding one group per index letter.
 */
package com.vellalor.doctorplus.ui.share.selectstore.selectcity.bean

data class CitiesResponseData(val indexList: MutableList<SandInitialsCityBean>)

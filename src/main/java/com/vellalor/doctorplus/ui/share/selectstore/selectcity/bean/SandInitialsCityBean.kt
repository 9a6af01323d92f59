/*
 * Groups the cities under one index letter, with a mutable selection flag.
 */
package com.vellalor.doctorplus.ui.share.selectstore.selectcity.bean

data class SandInitialsCityBean(val index: String, val cityList: List<CityBean>, var selected: Boolean = false)

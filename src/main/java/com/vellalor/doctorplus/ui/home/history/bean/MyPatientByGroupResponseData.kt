/*
 * Wraps the list of patient groups returned as one response.
 */
package com.vellalor.doctorplus.ui.home.history.bean

data class MyPatientByGroupResponseData(val list: List<MyPatientByGroupBean>)

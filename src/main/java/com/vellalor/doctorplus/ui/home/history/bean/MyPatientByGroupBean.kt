/*
 * Describes one patient group with its member list; exptend is its only mutable field and defaults
 * to true.
 */
package com.vellalor.doctorplus.ui.home.history.bean

data class MyPatientByGroupBean(val id: Long, val groupsName: String, val patientNum: Int, val patientList: List<MyPatientBean> , var exptend: Boolean = true)

/*
 * Pairs a description text with a mutable selected flag, false by default.
 */
package com.vellalor.doctorplus.ui.make.appenddesc.bean

data class DoctorDescBean(val desc:String,var selected:Boolean=false)

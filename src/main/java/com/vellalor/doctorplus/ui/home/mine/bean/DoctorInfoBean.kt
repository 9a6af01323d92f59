/*
 * Describes one doctor in read-only fields, holding the hospital, the department and the
 * professional class each as both an id or code and a name.
 */
package com.vellalor.doctorplus.ui.home.mine.bean

data class DoctorInfoBean(
    val acceptFlag:Int,
    val frontImg:String,
    val hospitalName:String,
    val hospitalId:String,
    val id:Long,
    val name:String,
    val title:String,
    val professionalCode:String,
    val department:String,
    val departmentId:String,
    val professionalType:String,
    val dec:String,
    val professional:String,
    val professionalClassCodeName:String,
    val professionalClassCode:String,
)

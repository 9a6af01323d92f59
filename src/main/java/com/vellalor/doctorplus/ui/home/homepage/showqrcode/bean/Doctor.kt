/*
 * Holds one doctor record as a data class whose sixteen properties are all required and non-null,
 * since none has a default.
 */
package com.vellalor.doctorplus.ui.home.homepage.showqrcode.bean

/**
 * Every property is var, so changing one after construction changes this object's equals and
 * hashCode results.
 */
data class Doctor(
    var acceptFlag: Int,
    var authenticationState: Int,
    var cumulativeNumber: Int,
    var dec: String,
    var department: String,
    var digitalSign: String,
    var frontImg: String,
    var highOpinion: Int,
    var hospitalName: String,
    var id: Long,
    var name: String,
    var professional: String,
    var professionalClassCode: String,
    var qrCode: String,
    var title: String,
    var videoFlag: Int
)

/*
 * Wraps exactly one non-null Doctor, which alone decides equality here.
 */
package com.vellalor.doctorplus.ui.home.homepage.showqrcode.bean

data class DoctorQrCodeData(
    var doctor: Doctor
)

/*
 * Holds the one VersionBean that an update-information response carries.
 */
package com.vellalor.doctorplus.ui.home.bean

data class UpdateinfoResponseData(
    val version: VersionBean
)

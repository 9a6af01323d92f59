/*
 * Holds the local path of one file; localFilePath can be reassigned.
 */
package com.vellalor.doctorplus.util.compress

data class UploadFileBean(
    var localFilePath: String
)

package com.vellalor.doctorplus.network.vo

/**
 * The files that an upload stored, in the order they were sent.
 */
data class UploadFileResponseData(val fileList: List<UploadFile>) {
    /**
     * Each entry is one stored file: the server's id for it and its URL.
     */
    data class UploadFile(val pic_id: String, val url: String)
}

package com.vellalor.doctorplus.network.vo

/**
 * The body of every answer of the clinic's server: [code] 200 is success, any other code a
 * refusal whose [msg] is shown to the user.
 */
data class RealResponseBody<T>(val code: Int, val msg: String?, val data: T?) {
    /**
     * Only exactly 200 counts as success.
     */
    fun isSuccess() = code == SUCCESS_CODE

    companion object {
        const val SUCCESS_CODE = 200
    }
}

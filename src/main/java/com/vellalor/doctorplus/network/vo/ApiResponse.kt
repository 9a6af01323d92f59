package com.vellalor.doctorplus.network.vo

import retrofit2.Response

/**
 * The outcome of one Retrofit call: the parsed body of an HTTP success, or the error message of
 * an HTTP failure or of a call that never got an answer.
 */
class ApiResponse<T> private constructor(val body: T?, val errorMessage: String?) {
    val isSuccessful: Boolean
        get() = errorMessage == null

    companion object {
        fun <T> create(error: Throwable): ApiResponse<T> =
            ApiResponse(null, error.message ?: "网络连接失败")

        fun <T> create(response: Response<T>): ApiResponse<T> {
            if (response.isSuccessful) return ApiResponse(response.body(), null)
            // string() reads the error body once. An empty body falls back to the HTTP reason
            // phrase.
            val message = response.errorBody()?.string()
            return ApiResponse(null, if (message.isNullOrEmpty()) response.message() else message)
        }
    }
}

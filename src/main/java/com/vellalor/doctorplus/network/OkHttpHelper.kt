/*
 * Builds one OkHttpClient on first use and returns that same client on every call.
 */
package com.vellalor.doctorplus.network

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The one OkHttp client of the app's Retrofit.
 */
object OkHttpHelper {
    /**
     * by lazy is synchronized, so concurrent first calls still build a single client.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    fun getOkHttpClient(): OkHttpClient = client
}

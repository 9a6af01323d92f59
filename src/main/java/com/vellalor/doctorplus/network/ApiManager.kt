/*
 * Builds one Retrofit instance lazily and caches it, then caches one proxy per service interface,
 * so every caller shares the same client, Gson settings and call adapter. Each getter uses
 * double-checked locking on the object itself, with @Volatile fields so other threads see the
 * finished instance.
 */
package com.vellalor.doctorplus.network

import com.google.gson.GsonBuilder
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiManager {

    const val STATUS_DEBUG = "debug"
    const val STATUS_UAT = "uat"
    const val STATUS_RELEASES = "releases"

    const val buildVariants = STATUS_RELEASES
    const val showDebug = true

    @Volatile
    private var mRetrofit: Retrofit? = null

    /**
     * Read only when the Retrofit instance is first built, so changing it afterwards does not
     * affect calls already cached here.
     */
    var baseUrl = "https://service.example/"

    @Volatile
    private var doctorplusApiInstance: DoctorplusApi? = null

    @Volatile
    private var scheduleApiInstance: ScheduleApi? = null

    private fun getRetrofit(): Retrofit {
        if (mRetrofit == null) {
            synchronized(this) {
                val gson = GsonBuilder()
                    .enableComplexMapKeySerialization()
                    .serializeNulls()
                    .registerTypeAdapter(Long::class.java,LongSecurityAdapter())
                    .registerTypeAdapter(Int::class.java,IntSecurityAdapter())
                    .registerTypeAdapter(Float::class.java,FloatSecurityAdapter())
                    .registerTypeAdapter(MutableList::class.java,ArraySecurityAdapter())
                    .create()

                // Checked again inside the lock because another thread may have built the instance
                // while this one waited, which would otherwise leave two Retrofit objects.
                if (mRetrofit == null) {
                    mRetrofit = Retrofit.Builder().baseUrl(baseUrl)
                        .client(OkHttpHelper.getOkHttpClient())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(LiveDataCallAdapterFactory()).build()
                }
            }
        }
        return mRetrofit!!
    }

    fun getDoctorplusApi(): DoctorplusApi {
        if (doctorplusApiInstance == null) {
            synchronized(this) {
                if (doctorplusApiInstance == null) {
                    // getRetrofit synchronizes on the same monitor this thread already holds,
                    // which is allowed because JVM locks are reentrant, so nesting does not
                    // deadlock.
                    doctorplusApiInstance = getRetrofit().create(DoctorplusApi::class.java)
                }
            }
        }
        return doctorplusApiInstance!!
    }

    fun getScheduleApiApi(): ScheduleApi {
        if (scheduleApiInstance == null) {
            synchronized(this) {
                if (scheduleApiInstance == null) {
                    // Built from the same shared Retrofit as the Doctorplus proxy, so both use one
                    // base URL and one Gson setup.
                    scheduleApiInstance = getRetrofit().create(ScheduleApi::class.java)
                }
            }
        }
        return scheduleApiInstance!!
    }

    /** The property form that most repositories call: the same instance as getDoctorplusApi(). */
    val doctorplusApi: DoctorplusApi @JvmName("doctorplusApi") get() = getDoctorplusApi()

    /** The property form that the schedule repositories call: the same as getScheduleApiApi(). */
    val scheduleApiApi: ScheduleApi @JvmName("scheduleApiApi") get() = getScheduleApiApi()
}

package com.vellalor.doctorplus.util

import android.content.Context
import android.content.SharedPreferences
import com.vellalor.doctorplus.base.BaseApplication

/**
 * The app's stored settings, read from and written to SharedPreferences on every access (nothing
 * is kept in memory).
 */
object NonCachedSharedPreferencesManager {
    private const val FILE_NAME = "doctorplus"
    private const val KEY_TOKEN = "token"
    private const val KEY_LAST_LOGIN_UNIX_TIME = "last_login_unix_time"
    private const val KEY_DOCTOR_ID = "doctor_id"
    private const val KEY_PROFESSIONAL_TYPE = "professional_type"
    private const val KEY_SHOW_ONLINE_TIP = "show_online_tip"
    private const val KEY_LAST_USE_VERSION = "last_use_version"

    /** professionalType of a doctor who prescribes western medicines only. */
    private const val PROFESSIONAL_TYPE_WEST = "0"

    /**
     * This is fetched from the application context on every access. The platform keeps one
     * instance per file name in the process, so each access does not reread the file.
     */
    private val preferences: SharedPreferences
        get() = BaseApplication.instance.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** The signed-in doctor's token, "" when signed out; setting one records the sign-in time. */
    var token: String
        get() = preferences.getString(KEY_TOKEN, "") ?: ""
        set(value) {
            // The token and its time go in one edit, so they are stored together. apply writes
            // them to disk in the background.
            preferences.edit().putString(KEY_TOKEN, value)
                .putLong(KEY_LAST_LOGIN_UNIX_TIME, DateTimeUtil.getUnixTime()).apply()
        }

    /**
     * The value is 0 while no doctor has been stored.
     */
    var doctorId: Long
        get() = preferences.getLong(KEY_DOCTOR_ID, 0L)
        set(value) = preferences.edit().putLong(KEY_DOCTOR_ID, value).apply()

    /** The doctor's professionalType: "0" western, "1" Chinese, "2" both. */
    var containChineseMedicine: String
        get() = preferences.getString(KEY_PROFESSIONAL_TYPE, PROFESSIONAL_TYPE_WEST) ?: PROFESSIONAL_TYPE_WEST
        set(value) = preferences.edit().putString(KEY_PROFESSIONAL_TYPE, value).apply()

    /**
     * This defaults to true, so the tip shows until it is set to false.
     */
    var isShowOnlineTip: Boolean
        get() = preferences.getBoolean(KEY_SHOW_ONLINE_TIP, true)
        set(value) = preferences.edit().putBoolean(KEY_SHOW_ONLINE_TIP, value).apply()

    /** The version name of the app when it was last started past the guide; "" before that. */
    var lastUseVersion: String
        get() = preferences.getString(KEY_LAST_USE_VERSION, "") ?: ""
        set(value) = preferences.edit().putString(KEY_LAST_USE_VERSION, value).apply()

    /**
     * The property already generates getToken and setToken on the JVM. These other JVM names keep
     * the two functions from clashing with them.
     */
    @JvmName("tokenValue")
    fun getToken(): String = token

    @JvmName("storeToken")
    fun setToken(value: String) {
        token = value
    }

    /**
     * Any value other than "0", including "1" and "2", counts as prescribing Chinese medicine.
     */
    fun isContainChineseMedicine(): Boolean = containChineseMedicine != PROFESSIONAL_TYPE_WEST

    /** When the token was last set, in the unit of [DateTimeUtil.getUnixTime]. */
    fun getLastLoginUnitTime(): Long = preferences.getLong(KEY_LAST_LOGIN_UNIX_TIME, 0L)
}

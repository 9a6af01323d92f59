package com.vellalor.doctorplus.base

import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager

/**
 * What every request to the clinic's server carries: the signed-in doctor's token.
 */
open class BaseRequestBean(val app_token: String = NonCachedSharedPreferencesManager.token)

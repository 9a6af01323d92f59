package com.vellalor.doctorplus.ui.videoinquiry

import com.google.gson.JsonObject
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.ui.login.LoginRepository
import com.vellalor.doctorplus.ui.login.bean.PostPasswordLoginRequestBean
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import org.robolectric.shadows.ShadowLooper

/** Sign-in, waiting and the backend's order state for the video consultation tests. */
object VideoTestSupport {
    /** Signs the seed doctor 1001 in through the backend stand-in. */
    fun signIn() {
        TestBackend.server
        TestBackend.await(LoginRepository().postPasswordLogin(PostPasswordLoginRequestBean("13800000001", "123456", true)))
        check(NonCachedSharedPreferencesManager.token.isNotEmpty())
    }

    /** Idles the main looper until [condition] holds, or fails after 10 s. */
    fun awaitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The backend's order [id]. */
    fun order(id: Long): JsonObject =
        TestBackend.server.stateSnapshot().getAsJsonArray("orders").map { it.asJsonObject }
            .first { it.get("id").asLong == id }
}

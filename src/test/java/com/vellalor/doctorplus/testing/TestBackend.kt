package com.vellalor.doctorplus.testing

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.network.vo.Resource
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.stubs.backend.BackendServer
import com.vellalor.doctorplus.ui.login.LoginRepository
import com.vellalor.doctorplus.ui.login.bean.PostPasswordLoginRequestBean
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import org.robolectric.shadows.ShadowLooper

/**
 * The backend stand-in, started once per test sandbox on a free port of 127.0.0.1, with the
 * app's ApiManager pointed at it before its Retrofit is first built.
 */
object TestBackend {
    private var running: BackendServer? = null

    /**
     * Started lazily on first read. Port 0 lets the system pick a free port.
     */
    val server: BackendServer
        get() = running ?: BackendServer.start(0).also {
            running = it
            it.setLogRequests(false)
            ApiManager.baseUrl = "http://127.0.0.1:${it.port()}/"
        }

    /** Stops the server, runs [block] while nothing listens on its port, then starts it again there. */
    fun <T> whileStopped(block: () -> T): T {
        val port = server.port()
        server.stop()
        try {
            return block()
        } finally {
            // Restarted on the same port, even when block throws, so ApiManager.baseUrl still
            // points at it.
            running = BackendServer.start(port).also { it.setLogRequests(false) }
        }
    }

    /** Idles the main looper until [liveData] holds a finished Resource, or fails after 15 s. */
    fun <T> await(liveData: LiveData<Resource<T>>): Resource<T> {
        // An observer keeps the LiveData active, and some LiveData only start their work once
        // observed.
        val observer = Observer<Resource<T>> { }
        liveData.observeForever(observer)
        try {
            val end = System.currentTimeMillis() + 15_000
            while (System.currentTimeMillis() < end) {
                // Answers are posted to the main looper from other threads, so it is idled and
                // polled until a value arrives.
                ShadowLooper.idleMainLooper()
                val value = liveData.value
                if (value != null && value.status != Status.LOADING) return value
                Thread.sleep(10)
            }
            throw AssertionError("no answer within 15 s")
        } finally {
            liveData.removeObserver(observer)
        }
    }

    /** Signs the seed doctor (13800000001) in; the token is stored as the app stores it. */
    fun signIn() {
        // Reading server starts it and sets ApiManager's base URL before the login request.
        server
        await(LoginRepository().postPasswordLogin(PostPasswordLoginRequestBean("13800000001", "123456", true)))
        // Fails the test when the login stored no token.
        check(NonCachedSharedPreferencesManager.token.isNotEmpty())
    }

    /** Idles the main looper until [condition] holds (answers come from other threads), or fails after [seconds]. */
    fun waitUntil(what: String = "condition", seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }
}

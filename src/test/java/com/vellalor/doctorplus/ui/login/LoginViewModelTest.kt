/*
 * Tests LoginViewModel's password sign-in, SMS-code sign-in and the requests that the network API
 * sends. Each test sets a request LiveData on the view model, then blocks in TestBackend.await
 * until the matching response LiveData holds a result. A sign-in that succeeds must leave the
 * issued token in NonCachedSharedPreferencesManager, and one that fails must leave the token
 * empty. The setup clears that shared token before each test, so every assertion starts from a
 * signed-out state. The last test builds its own Retrofit client and records the raw requests it
 * sends.
 */
package com.vellalor.doctorplus.ui.login

import androidx.lifecycle.Observer
import com.vellalor.doctorplus.network.DoctorplusApi
import com.vellalor.doctorplus.network.LiveDataCallAdapterFactory
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.ui.login.bean.PostPasswordLoginRequestBean
import com.vellalor.doctorplus.ui.login.bean.PostSmsLoginRequestBean
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The two sign-ins of LoginViewModel through its repositories, NetworkBoundResource and Retrofit
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest {
    private val phone = "13800000001"
    private lateinit var viewModel: LoginViewModel

    @Before
    fun signedOut() {
        // The expression is evaluated only for its effect, and its value is dropped.
        TestBackend.server
        // The token is a shared value, so it is reset here. Without this reset, the empty-token
        // assertions could see a token left by an earlier test.
        NonCachedSharedPreferencesManager.token = ""
        viewModel = LoginViewModel()
    }

    @Test
    fun passwordLoginStoresTheIssuedToken() {
        // A phone number and password that the backend accepts. With the password "654321" in the
        // next test, the same phone is refused.
        viewModel.passwordLoginRequest.value = PostPasswordLoginRequestBean(phone, "123456", true)
        val result = TestBackend.await(viewModel.postPasswordLoginResponse)

        assertEquals(Status.SUCCESS, result.status)
        assertEquals(1001L, result.data!!.doctorId)
        assertTrue(NonCachedSharedPreferencesManager.token.isNotEmpty())
        assertEquals(result.data!!.app_token, NonCachedSharedPreferencesManager.token)
    }

    @Test
    fun wrongPasswordIsRefusedWithTheServersMessageAndStoresNoToken() {
        viewModel.passwordLoginRequest.value = PostPasswordLoginRequestBean(phone, "654321", true)
        val result = TestBackend.await(viewModel.postPasswordLoginResponse)

        assertEquals(Status.ERROR, result.status)
        // The message must be the server's own text, passed through unchanged into the resource's
        // message.
        assertEquals("账号或密码错误", result.message)
        assertEquals("", NonCachedSharedPreferencesManager.token)
    }

    @Test
    fun smsLoginWithTheSentCodeStoresTheIssuedToken() {
        viewModel.startFetchSmsCode.value = phone
        // The code must be sent first, because the code used for sign-in is read back from the
        // server for this phone.
        assertEquals(Status.SUCCESS, TestBackend.await(viewModel.postSendSmsCodeLiveData).status)

        viewModel.smsLoginRequest.value = PostSmsLoginRequestBean(phone, TestBackend.server.lastSmsCode(phone))
        val result = TestBackend.await(viewModel.postSmsLoginResponse)

        assertEquals(Status.SUCCESS, result.status)
        assertEquals(result.data!!.app_token, NonCachedSharedPreferencesManager.token)
    }

    @Test
    fun wrongSmsCodeStoresNoToken() {
        viewModel.startFetchSmsCode.value = phone
        TestBackend.await(viewModel.postSendSmsCodeLiveData)
        // Picks a code that is sure to differ from the one the server sent: if the sent code is
        // "000000", the test uses "111111", and otherwise it uses "000000".
        val wrong = if (TestBackend.server.lastSmsCode(phone) == "000000") "111111" else "000000"

        viewModel.smsLoginRequest.value = PostSmsLoginRequestBean(phone, wrong)
        val result = TestBackend.await(viewModel.postSmsLoginResponse)

        assertEquals(Status.ERROR, result.status)
        assertEquals("", NonCachedSharedPreferencesManager.token)
    }

    @Test
    fun loginIsAnErrorWhenNothingListens() {
        // whileStopped returns the value of its block, so result is the resource that arrived
        // while the backend could not answer.
        val result = TestBackend.whileStopped {
            viewModel.passwordLoginRequest.value = PostPasswordLoginRequestBean(phone, "123456", true)
            TestBackend.await(viewModel.postPasswordLoginResponse)
        }

        assertEquals(Status.ERROR, result.status)
        // Only checks that the failure carries some message; the exact text is not fixed.
        assertTrue(!result.message.isNullOrEmpty())
        assertEquals("", NonCachedSharedPreferencesManager.token)
    }

    @Test
    fun passwordsAndCodesGoInAPostBodyNotInTheUrl() {
        // A thread-safe list, because the interceptor can add requests from OkHttp's threads while
        // the test thread polls its size.
        val sent = CopyOnWriteArrayList<Request>()
        val client = OkHttpClient.Builder().addInterceptor { chain -> sent.add(chain.request()); chain.proceed(chain.request()) }.build()
        val api = Retrofit.Builder().baseUrl(TestBackend.server.baseUrl()).client(client)
            .addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(LiveDataCallAdapterFactory())
            .build().create(DoctorplusApi::class.java)
        // One map holds every field name that the five endpoints use. The same map goes to each
        // call, and whichever keys an endpoint uses must end up in the body.
        val fields = mapOf<String, Any>("account" to phone, "mobile" to phone, "pwd" to "123456", "code" to "000000", "newPwd" to "abc123")

        // A no-op observer makes each returned LiveData active. The test then waits until all five
        // requests have passed through the interceptor.
        listOf(api.postPasswordLogin(fields), api.postSmsLogin(fields), api.changePwdByCode(fields), api.postRegister(fields), api.postUpdateRegister(fields))
            .forEach { it.observeForever(Observer<Any?> { }) }
        TestBackend.waitUntil("the requests") { sent.size == 5 }
        for (request in sent) {
            assertEquals(request.url().toString(), "POST", request.method())
            // query() is null only when the URL has no query string at all. The URL is given as
            // the message so that a failing request can be identified.
            assertNull(request.url().toString(), request.url().query())
        }
    }
}

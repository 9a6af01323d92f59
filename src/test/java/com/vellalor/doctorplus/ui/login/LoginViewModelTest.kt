package com.vellalor.doctorplus.ui.login

import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.ui.login.bean.PostPasswordLoginRequestBean
import com.vellalor.doctorplus.ui.login.bean.PostSmsLoginRequestBean
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
        TestBackend.server
        NonCachedSharedPreferencesManager.token = ""
        viewModel = LoginViewModel()
    }

    @Test
    fun passwordLoginStoresTheIssuedToken() {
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
        assertEquals("账号或密码错误", result.message)
        assertEquals("", NonCachedSharedPreferencesManager.token)
    }

    @Test
    fun smsLoginWithTheSentCodeStoresTheIssuedToken() {
        viewModel.startFetchSmsCode.value = phone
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
        val wrong = if (TestBackend.server.lastSmsCode(phone) == "000000") "111111" else "000000"

        viewModel.smsLoginRequest.value = PostSmsLoginRequestBean(phone, wrong)
        val result = TestBackend.await(viewModel.postSmsLoginResponse)

        assertEquals(Status.ERROR, result.status)
        assertEquals("", NonCachedSharedPreferencesManager.token)
    }

    @Test
    fun loginIsAnErrorWhenNothingListens() {
        val result = TestBackend.whileStopped {
            viewModel.passwordLoginRequest.value = PostPasswordLoginRequestBean(phone, "123456", true)
            TestBackend.await(viewModel.postPasswordLoginResponse)
        }

        assertEquals(Status.ERROR, result.status)
        assertTrue(!result.message.isNullOrEmpty())
        assertEquals("", NonCachedSharedPreferencesManager.token)
    }
}

/*
 * Tests LoginActivity's two tabs, an SMS-code page and a password page in a ViewPager, against
 * TestBackend, with each test starting signed out on an empty token. tab() selects a page and
 * returns its fragment's view. The View extensions type and tap inside that page only, so the ids
 * the two pages share, such as edit_phone_num and login_button, cannot clash. Each test then
 * follows where a sign-in leads by reading the next started intent: the home screen, certificate
 * upload, registration completion, or the password change screen.
 */
package com.vellalor.doctorplus.ui.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.ui.home.HomeActivity
import com.vellalor.doctorplus.ui.login.AccountScreens.awaitSmsCode
import com.vellalor.doctorplus.ui.login.AccountScreens.freshMobile
import com.vellalor.doctorplus.ui.login.AccountScreens.nextStarted
import com.vellalor.doctorplus.ui.login.AccountScreens.waitUntil
import com.vellalor.doctorplus.ui.login.changepwd.ChangePwdActivity
import com.vellalor.doctorplus.ui.login.password.PasswordFragment
import com.vellalor.doctorplus.ui.login.smscode.SmscodeFragment
import com.vellalor.doctorplus.ui.register.bean.PostRegisterRequestBean
import com.vellalor.doctorplus.ui.register.certificate.CertificateRegisterActivity
import com.vellalor.doctorplus.ui.register.improve.ImproveRegisterActivity
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** LoginActivity's two tabs signing in against the backend stand-in, and where they lead. */
@RunWith(RobolectricTestRunner::class)
class LoginScreensTest {
    /**
     * Rebuilt before each test, so every test starts on a new, visible activity.
     */
    private lateinit var activity: LoginActivity

    @Before
    fun signedOut() {
        TestBackend.server
        // An empty token is the signed-out state; the sign-in waits below watch for it to become
        // non-empty.
        NonCachedSharedPreferencesManager.token = ""
        // visible() makes the activity shown, not just resumed, before its pages are used.
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().visible().get()
    }

    private inline fun <reified F : Fragment> tab(): View {
        // Finds the fragment by type among the activity's fragments; first() throws if that page
        // has not been created.
        val fragment = activity.supportFragmentManager.fragments.first { it is F }
        // The SMS page is at position 0 and the password page at 1; idling afterwards lets the
        // page switch settle.
        activity.findViewById<ViewPager>(R.id.viewpager).currentItem = if (fragment is SmscodeFragment) 0 else 1
        ShadowLooper.idleMainLooper()
        // requireView throws if the fragment has no view yet.
        return fragment.requireView()
    }

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Idles after every click, so toasts and posted work are in place before the next assert.
     */
    private fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun smsCodeSignInCountsDownAndGoesHome() {
        val page = tab<SmscodeFragment>()
        page.type(R.id.edit_phone_num, "13800000001")
        // The code sent before the tap is kept, so awaitSmsCode waits for a new one.
        val before = TestBackend.server.lastSmsCode("13800000001")
        page.tap(R.id.start_fetch_msgcode)
        val code = awaitSmsCode("13800000001", before)
        val button = page.findViewById<TextView>(R.id.start_fetch_msgcode)
        // Once a code is sent, the button shows a countdown and stays disabled.
        waitUntil("the countdown") { button.text.startsWith("重新发送(") }
        assertFalse(button.isEnabled)

        page.type(R.id.edit_smscode, code)
        page.tap(R.id.login_button)
        // A non-empty token marks the end of the sign-in; after it, the next started intent must
        // be the home screen and the login screen must close.
        waitUntil("the sign-in") { NonCachedSharedPreferencesManager.token.isNotEmpty() }
        assertEquals(HomeActivity::class.java.name, nextStarted(activity).component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun passwordSignInGoesHome() {
        val page = tab<PasswordFragment>()
        page.type(R.id.edit_account, "13800000001")
        page.type(R.id.edit_password, "123456")
        page.tap(R.id.login_button)

        // Here the wait is on the screen closing instead; the token and the home intent are
        // checked after it.
        waitUntil("the sign-in") { activity.isFinishing }
        assertTrue(NonCachedSharedPreferencesManager.token.isNotEmpty())
        assertEquals(HomeActivity::class.java.name, nextStarted(activity).component!!.className)
    }

    @Test
    fun aDoctorWithoutCertificatesIsSentToUploadThem() {
        val page = tab<PasswordFragment>()
        // The test expects this number to belong to doctor 1004, a doctor with no certificates,
        // whose id must be passed on to the upload screen.
        page.type(R.id.edit_account, "13800000004")
        page.type(R.id.edit_password, "123456")
        page.tap(R.id.login_button)

        // peekNextStartedActivity does not consume the intent, so nextStarted below still receives
        // it.
        waitUntil("the certificate screen") { shadowOf(activity).peekNextStartedActivity() != null }
        val next = nextStarted(activity)
        assertEquals(CertificateRegisterActivity::class.java.name, next.component!!.className)
        assertEquals(1004L, next.getLongExtra(CertificateRegisterActivity.KEY_DOCTOR_ID, 0))
        assertEquals("账号审核缺少认证资料", ShadowToast.getTextOfLatestToast())
        // The token stays empty, so this doctor is left signed out.
        assertEquals("", NonCachedSharedPreferencesManager.token)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun anUnknownPhoneSignedInByCodeIsAskedToFinishRegistration() {
        // A number no doctor has, so the backend treats it as unknown.
        val mobile = freshMobile()
        val page = tab<SmscodeFragment>()
        page.type(R.id.edit_phone_num, mobile)
        page.tap(R.id.start_fetch_msgcode)
        // No earlier code exists for a fresh number, so any code that arrives is the new one.
        val code = awaitSmsCode(mobile)
        page.type(R.id.edit_smscode, code)
        page.tap(R.id.login_button)

        val fragment = activity.supportFragmentManager.fragments.first { it is SmscodeFragment }
        // The dialog is shown through the SMS fragment's child fragment manager, not the
        // activity's.
        waitUntil("the dialog") { fragment.childFragmentManager.findFragmentByTag("ImproveRegisterDialog") != null }
        val dialog = fragment.childFragmentManager.findFragmentByTag("ImproveRegisterDialog") as DialogFragment
        dialog.dialog!!.findViewById<TextView>(R.id.positive_button).performClick()

        val next = nextStarted(activity)
        assertEquals(ImproveRegisterActivity::class.java.name, next.component!!.className)
        // The typed mobile and code are carried into registration inside a
        // PostRegisterRequestBean, so they are not asked for again.
        val bean = next.getParcelableExtra<PostRegisterRequestBean>(ImproveRegisterActivity.KEY_POSTREGISTERREQUESTBEAN)!!
        assertEquals(mobile, bean.mobile)
        assertEquals(code, bean.code)
    }

    @Test
    fun forgottenPasswordOpensTheChangeScreen() {
        tab<PasswordFragment>().tap(R.id.forget_password)

        assertEquals(ChangePwdActivity::class.java.name, nextStarted(activity).component!!.className)
    }

    @Test
    fun inputIsCheckedBeforeSigningIn() {
        val sms = tab<SmscodeFragment>()
        sms.tap(R.id.start_fetch_msgcode)
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        // A seven-digit number passes the empty check but fails the phone number format check.
        sms.type(R.id.edit_phone_num, "1380000")
        sms.tap(R.id.login_button)
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        sms.type(R.id.edit_phone_num, "13800000001")
        sms.tap(R.id.login_button)
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())

        val password = tab<PasswordFragment>()
        password.type(R.id.edit_account, "13800000001")
        password.tap(R.id.login_button)
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())

        // Both request LiveData values stay null, showing that no sign-in request was made for any
        // of the refused inputs.
        assertNull(activity.mViewModel.smsLoginRequest.value)
        assertNull(activity.mViewModel.passwordLoginRequest.value)
        // Only the permission request of the start, nothing else.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        // Drains every started intent; any intent that is not a permission request fails the test.
        assertTrue(started.all { it.action == "android.content.pm.action.REQUEST_PERMISSIONS" })
    }
}

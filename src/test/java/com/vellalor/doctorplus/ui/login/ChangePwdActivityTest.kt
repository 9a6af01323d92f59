/*
 * Tests ChangePwdActivity against TestBackend using the AccountScreens helpers. The first test
 * fetches an SMS code, waits for it at the backend and sets a new password. The second test walks
 * through each refusal toast. doctorPwd reads the stored password of the one doctor used, so each
 * test can tell whether the backend changed.
 */
package com.vellalor.doctorplus.ui.login

import android.widget.TextView
import com.google.gson.JsonObject
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.ui.login.AccountScreens.awaitSmsCode
import com.vellalor.doctorplus.ui.login.AccountScreens.tap
import com.vellalor.doctorplus.ui.login.AccountScreens.type
import com.vellalor.doctorplus.ui.login.AccountScreens.waitUntil
import com.vellalor.doctorplus.ui.login.changepwd.ChangePwdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Resetting the password with an SMS code on ChangePwdActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChangePwdActivityTest {
    // Doctor 1005 (refused by review): nothing else signs in with its password.
    private val mobile = "13800000005"

    /**
     * Reads TestBackend.server before each test but does not sign in, since the screen works from
     * the mobile number alone.
     */
    @Before
    fun backend() {
        TestBackend.server
    }

    /**
     * Reads the pwd of the doctor with this mobile from a fresh state snapshot; first() throws if
     * no doctor has that number.
     */
    private fun doctorPwd(): String = TestBackend.server.stateSnapshot().getAsJsonArray("doctors")
        .map { it as JsonObject }.first { it["mobile"].asString == mobile }["pwd"].asString

    @Test
    fun newPasswordIsSetWithTheSentCode() {
        val activity = Robolectric.buildActivity(ChangePwdActivity::class.java).setup().get()
        type(activity, R.id.edit_phone_num, mobile)
        // Keeps the last code sent before the tap, so the wait below accepts only a code sent
        // after it.
        val before = TestBackend.server.lastSmsCode(mobile)
        tap(activity, R.id.start_fetch_msgcode)
        val code = awaitSmsCode(mobile, before)
        val button = activity.findViewById<TextView>(R.id.start_fetch_msgcode)
        // The fetch button turns into a countdown and stays disabled, so another code cannot be
        // asked for straight away.
        waitUntil("the countdown") { button.text.startsWith("重新发送(") }
        assertFalse(button.isEnabled)

        type(activity, R.id.edit_smscode, code)
        type(activity, R.id.edit_password, "newpwd88")
        tap(activity, R.id.tv_finish)
        // The screen closing marks a successful reset; the backend and the toast are checked after
        // it.
        waitUntil("the screen to close") { activity.isFinishing }

        assertEquals("newpwd88", doctorPwd())
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun inputIsCheckedBeforeAnyCall() {
        val activity = Robolectric.buildActivity(ChangePwdActivity::class.java).setup().get()
        val pwd = doctorPwd()

        // Tapping fetch with no number is refused with a toast.
        tap(activity, R.id.start_fetch_msgcode)
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())

        type(activity, R.id.edit_phone_num, mobile)
        // With a number but no code, finishing is refused on the missing code first.
        tap(activity, R.id.tv_finish)
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())

        type(activity, R.id.edit_smscode, "123456")
        type(activity, R.id.edit_password, "abcdefg")
        // A password of letters only is refused, as the format needs both digits and letters.
        tap(activity, R.id.tv_finish)
        assertEquals("密码格式不符合规范，请检查是否包含数字与字母.", ShadowToast.getTextOfLatestToast())

        assertFalse(activity.isFinishing)
        // The stored password is unchanged, so none of the refused taps reached the backend.
        assertEquals(pwd, doctorPwd())
    }
}

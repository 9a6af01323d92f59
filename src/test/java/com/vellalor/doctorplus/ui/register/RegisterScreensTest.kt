/*
 * Walks registration screen by screen against TestBackend. A mobile gets an SMS code on
 * RegisterActivity, and a profile on ImproveRegisterActivity becomes a doctor record. Certificates
 * and a signature are then uploaded on CertificateRegisterActivity, and ShowstatusActivity leads
 * back to login. Results are checked through the intents each screen starts, through toasts and
 * dialogs found by tag, and through the server's state snapshot and the files it serves.
 * Screen-for-result hand-offs are replayed by hand with receiveResult. Some tests stop the backend
 * to check that a failed request leaves no "loading" fragment behind. Pickers are driven through
 * PickerStandIn, which is reset after each test.
 */
package com.vellalor.doctorplus.ui.register

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bigkoo.pickerview.standin.PickerStandIn
import com.google.gson.JsonObject
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.ui.login.AccountScreens.awaitSmsCode
import com.vellalor.doctorplus.ui.login.AccountScreens.awaitStarted
import com.vellalor.doctorplus.ui.login.AccountScreens.freshMobile
import com.vellalor.doctorplus.ui.login.AccountScreens.nextStarted
import com.vellalor.doctorplus.ui.login.AccountScreens.nextStartedForResult
import com.vellalor.doctorplus.ui.login.AccountScreens.photoFile
import com.vellalor.doctorplus.ui.login.AccountScreens.pickPhoto
import com.vellalor.doctorplus.ui.login.AccountScreens.tap
import com.vellalor.doctorplus.ui.login.AccountScreens.type
import com.vellalor.doctorplus.ui.login.AccountScreens.waitUntil
import com.vellalor.doctorplus.ui.login.LoginActivity
import com.vellalor.doctorplus.ui.register.bean.PostRegisterRequestBean
import com.vellalor.doctorplus.ui.register.certificate.CertificateRegisterActivity
import com.vellalor.doctorplus.ui.register.improve.ImproveRegisterActivity
import com.vellalor.doctorplus.ui.register.improve.ImproveRegisterRepository
import com.vellalor.doctorplus.ui.register.improve.hosipital.SearchHosipitalActivity
import com.vellalor.doctorplus.ui.register.showstatus.ShowstatusActivity
import com.vellalor.doctorplus.ui.web.ShowwebActivity
import org.junit.After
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
import java.net.HttpURLConnection
import java.net.URL

/**
 * Registration through its screens against the backend stand-in: RegisterActivity →
 * ImproveRegisterActivity → CertificateRegisterActivity → ShowstatusActivity.
 */
@RunWith(RobolectricTestRunner::class)
class RegisterScreensTest {

    /**
     * Only reads TestBackend.server before each test, so whatever that getter sets up is in place
     * before any screen starts requesting. Unlike the prescription tests, nobody signs in here.
     */
    @Before
    fun backend() {
        TestBackend.server
    }

    @After
    fun resetPicker() {
        // Choices and columns left in PickerStandIn by one test would otherwise still be there in
        // the next.
        PickerStandIn.reset()
    }

    /**
     * Finds the doctor with this mobile in the server's current state, or null when none has
     * registered.
     */
    private fun doctor(mobile: String): JsonObject? = TestBackend.server.stateSnapshot().getAsJsonArray("doctors")
        .map { it as JsonObject }.firstOrNull { it["mobile"].asString == mobile }

    /** Fills RegisterActivity for [mobile] with the code sent to it and taps next. */
    private fun register(mobile: String): RegisterActivity {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().visible().get()
        type(activity, R.id.edit_phone_num, mobile)
        // The code on record before the tap goes to awaitSmsCode, so it can tell the code this tap
        // sends from an earlier one.
        val before = TestBackend.server.lastSmsCode(mobile)
        tap(activity, R.id.start_fetch_msgcode)
        type(activity, R.id.edit_smscode, awaitSmsCode(mobile, before))
        type(activity, R.id.edit_password, "abc123")
        // Returns right after tapping next. Callers wait for the outcome, whether a started screen
        // or a dialog.
        tap(activity, R.id.next_button)
        return activity
    }

    @Test
    fun aNewMobileGoesOnToTheProfileWithItsCode() {
        val mobile = freshMobile()
        val activity = register(mobile)
        // Waits until RegisterActivity starts ImproveRegisterActivity and gives back the intent it
        // used.
        val next = awaitStarted(activity, ImproveRegisterActivity::class.java)

        val bean = next.getParcelableExtra<PostRegisterRequestBean>(ImproveRegisterActivity.KEY_POSTREGISTERREQUESTBEAN)!!
        assertEquals(mobile, bean.mobile)
        assertEquals(TestBackend.server.lastSmsCode(mobile), bean.code)
        assertEquals("abc123", bean.pwd)
        // RegisterActivity finishes once it hands the bean on, so going back does not return to
        // it.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRegisteredMobileIsRefused() {
        // This mobile is already a doctor in the backend's data, so the mobile check refuses it.
        val activity = register("13800000002")
        // A refusal shows as a YesOrNoDialog fragment rather than a toast, so the wait polls the
        // fragment manager.
        waitUntil("the refusal") { activity.supportFragmentManager.findFragmentByTag("YesOrNoDialog") != null }

        assertNull(shadowOf(activity).nextStartedActivity)
        val dialog = activity.supportFragmentManager.findFragmentByTag("YesOrNoDialog") as DialogFragment
        assertTrue(dialog.dialog!!.isShowing)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aFailedMobileCheckTakesTheLoadingDown() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().visible().get()
        type(activity, R.id.edit_phone_num, freshMobile())
        type(activity, R.id.edit_smscode, "123456")
        type(activity, R.id.edit_password, "abc123")
        // Typing the number alone starts a mobile check. It must succeed while the backend runs,
        // so that the check made on next is the one that fails.
        waitUntil("the number's check") { activity.mViewModel.postCheckMobileResponse.value?.status == Status.SUCCESS }
        TestBackend.whileStopped {
            tap(activity, R.id.next_button)
            waitUntil("the failed check") { activity.mViewModel.postCheckMobileResponse.value?.status == Status.ERROR }
        }

        // Idles the main looper so that work posted after the error, such as removing the loading
        // dialog, has run before the assertion.
        ShadowLooper.idleMainLooper()
        assertNull(activity.supportFragmentManager.findFragmentByTag("loading"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theAgreementOpensInTheWebPage() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // The agreement text is fetched when the screen starts. Tapping before it has arrived
        // would give the web page no content.
        waitUntil("the agreement") { activity.mViewModel.userAgreementResponse.value?.status == Status.SUCCESS }
        tap(activity, R.id.to_user_agreement)

        val web = Robolectric.buildActivity(ShowwebActivity::class.java, nextStarted(activity)).setup().get()
        // ShowwebActivity loads the agreement as data through loadDataWithBaseURL, not from a URL,
        // so that call's data is what is checked.
        val loaded = shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL
        assertTrue(loaded.data.contains("用户协议"))
    }

    @Test
    fun registrationInputIsChecked() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // Order of checks: fetching a code with no number is refused by toast before any request
        // is made.
        tap(activity, R.id.start_fetch_msgcode)
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())

        // The agreement starts ticked, so this tap unticks it and next is refused for the
        // agreement before anything else. The tap at 320 ticks it again.
        tap(activity, R.id.layout_remember)
        tap(activity, R.id.next_button)
        assertEquals("请同意服务协议.", ShadowToast.getTextOfLatestToast())

        tap(activity, R.id.layout_remember)
        tap(activity, R.id.next_button)
        assertEquals("请输入手机号码.", ShadowToast.getTextOfLatestToast())

        // With the number in place, next is refused for the missing code. No screen is started
        // through any of these refusals.
        type(activity, R.id.edit_phone_num, freshMobile())
        tap(activity, R.id.next_button)
        assertEquals("请获取验证码并输入.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theProfileIsRegisteredAndLeadsToTheCertificates() {
        val mobile = freshMobile()
        val improve = Robolectric.buildActivity(ImproveRegisterActivity::class.java, awaitStarted(register(mobile), ImproveRegisterActivity::class.java)).setup().visible().get()
        type(improve, R.id.edit_doctor_name, "王青")
        tap(improve, R.id.layout_select_front)
        // Tapping the front photo opens the gallery, and pickPhoto answers it with a local image
        // file.
        pickPhoto(improve, photoFile("front").path)

        // The hospital is not listed: typed in on SearchHosipitalActivity's dialog.
        tap(improve, R.id.layout_to_hosipital)
        val request = nextStartedForResult(improve)
        val search = Robolectric.buildActivity(SearchHosipitalActivity::class.java, request.intent).setup().get()
        tap(search, R.id.other_hosipital)
        val other = search.supportFragmentManager.findFragmentByTag("EditOtherHosipitalDialog") as DialogFragment
        other.dialog!!.findViewById<EditText>(R.id.dialog_edit_content).setText("青山镇卫生院")
        other.dialog!!.findViewById<Button>(R.id.positive).performClick()
        shadowOf(improve).receiveResult(request.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        assertEquals("青山镇卫生院", improve.findViewById<TextView>(R.id.select_hosipitalname).text.toString())

        // The department picker's columns come from deptListResponse, so opening it earlier would
        // give empty columns.
        waitUntil("the departments") { improve.mViewModel.deptListResponse.value?.status == Status.SUCCESS }
        tap(improve, R.id.layout_select_keshi)
        // pick takes option indices per column. With this data, (0, 1, 0) on departments gives "内科
        // 呼吸内科" and departmentId 102, and (2, 0, 0) on professions gives professionalCode 3.
        PickerStandIn.pick(0, 1, 0)
        tap(improve, R.id.layout_select_zhuanye)
        PickerStandIn.pick(2, 0, 0)
        tap(improve, R.id.layout_leibie)
        PickerStandIn.pick(0, 0, 0)
        tap(improve, R.id.layout_select_west)
        // Lets the picker callbacks and the text updates they post run before the department label
        // is read.
        ShadowLooper.idleMainLooper()
        assertEquals("内科 呼吸内科", improve.findViewById<TextView>(R.id.select_keshi).text.toString())

        tap(improve, R.id.next_button)
        val next = awaitStarted(improve, CertificateRegisterActivity::class.java)
        // The profile is saved as a doctor without certificates: status -3 here, against -1 once
        // certificates are committed in a later test.
        val d = doctor(mobile)!!
        assertEquals(d["id"].asLong, next.getLongExtra(CertificateRegisterActivity.KEY_DOCTOR_ID, 0))
        assertEquals("王青", d["name"].asString)
        assertEquals(102L, d["departmentId"].asLong)
        assertEquals(3L, d["professionalCode"].asLong)
        assertEquals("1", d["professionalClassCode"].asString)
        assertEquals("0", d["professionalType"].asString)
        assertEquals("abc123", d["pwd"].asString)
        assertEquals(-3, d["status"].asInt)
        // A typed-in hospital is stored as a new hospital record, and the doctor points at it by
        // hospitalId.
        val hospital = TestBackend.server.stateSnapshot().getAsJsonArray("hospitals").map { it as JsonObject }
            .first { it["id"].asLong == d["hospitalId"].asLong }
        assertEquals("青山镇卫生院", hospital["hospitalName"].asString)
        // frontImg holds an upload id that the server serves back under files/, so status 200
        // shows the photo was stored.
        assertEquals(200, fetch(d["frontImg"].asString))
    }

    /** An ImproveRegisterActivity for [bean], as RegisterActivity opens it. */
    private fun improve(bean: PostRegisterRequestBean): ImproveRegisterActivity = Robolectric.buildActivity(
        ImproveRegisterActivity::class.java, Intent().putExtra(ImproveRegisterActivity.KEY_POSTREGISTERREQUESTBEAN, bean)
    ).setup().visible().get()

    @Test
    fun aFailedPhotoUploadTakesTheLoadingDown() {
        // The bean only needs to be complete enough for next to reach the upload step. The
        // doctor's name and ids are not checked here.
        val improve = improve(PostRegisterRequestBean(
            code = "123456", mobile = freshMobile(), name = "赵安", hospitalId = "1",
            departmentId = "101", professionalClassCode = "1", professionalCode = "2", pwd = "abc123"
        ))
        Thread.sleep(850) // PictureSelector ignores a gallery opened within 800 ms of the last.
        tap(improve, R.id.layout_select_front)
        pickPhoto(improve, photoFile("front").path)
        // With the backend stopped, next's photo upload fails before any registration request can
        // be made.
        TestBackend.whileStopped {
            tap(improve, R.id.next_button)
            waitUntil("the failed upload") { improve.mViewModel.uploadFileResponse.value?.status == Status.ERROR }
        }

        ShadowLooper.idleMainLooper()
        assertNull(improve.supportFragmentManager.findFragmentByTag("loading"))
    }

    @Test
    fun aDepartmentWithoutSubDepartmentsLeavesTheOthersInLine() {
        // An empty bean is enough, since the departments come from the backend when the screen
        // starts.
        val improve = improve(PostRegisterRequestBean())
        waitUntil("the departments") { improve.mViewModel.deptListResponse.value?.status == Status.SUCCESS }
        // Indices are found by name, so the test does not depend on the order of the departments.
        val names = improve.mViewModel.deptListResponse.value!!.data!!.deptList.map { it.name }
        tap(improve, R.id.layout_select_keshi)
        // Picks 全科 first, then 皮肤科. The second column must then hold only 皮肤科's sub-department,
        // and the chosen id must be its id, 601.
        PickerStandIn.pick(names.indexOf("全科"), 0, 0)
        tap(improve, R.id.layout_select_keshi)
        PickerStandIn.pick(names.indexOf("皮肤科"), 0, 0)

        assertEquals(listOf("皮肤性病科"), PickerStandIn.column(1))
        assertEquals("皮肤科 皮肤性病科", improve.findViewById<TextView>(R.id.select_keshi).text.toString())
        assertEquals("601", improve.mViewModel.postRegisterRequestBean!!.departmentId)
    }

    /** GETs an upload as the backend serves it back; the HTTP status. */
    private fun fetch(picId: String): Int {
        val connection = URL("${TestBackend.server.baseUrl()}files/$picId").openConnection() as HttpURLConnection
        return try {
            connection.inputStream.use { it.readBytes() }
            connection.responseCode
        } finally {
            connection.disconnect()
        }
    }

    /** A doctor registered through the app's own repositories, still without certificates. */
    private fun registeredDoctor(): Long {
        // Registers through RegisterRepository and ImproveRegisterRepository with no screens. It
        // sends the SMS first so that lastSmsCode has a code for this mobile.
        val mobile = freshMobile()
        TestBackend.await(RegisterRepository().postSendSmsCode(mobile))
        val bean = PostRegisterRequestBean(
            code = TestBackend.server.lastSmsCode(mobile), mobile = mobile, name = "赵安", hospitalId = "1",
            departmentId = "101", professionalClassCode = "1", professionalCode = "2", pwd = "abc123"
        )
        // data!! throws when registration failed, which stops the test at this point.
        return TestBackend.await(ImproveRegisterRepository().postRegister(bean)).data!!.doctor.id
    }

    /** Signs and picks the four photos on [activity], as a doctor does before committing. */
    private fun pickCertificates(activity: CertificateRegisterActivity) {
        // The signature screen is not drawn on. Its result is faked as RESULT_OK with a
        // KEY_RESULT_PATH pointing at a local image.
        tap(activity, R.id.add_digital_sign)
        val sign = nextStartedForResult(activity)
        shadowOf(activity).receiveResult(sign.intent, Activity.RESULT_OK, Intent().putExtra("KEY_RESULT_PATH", photoFile("sign").path))
        // Each certificate button is paired with the image it picks: ID front and back, practice
        // certificate, doctor certificate.
        for ((button, name) in listOf(R.id.add_idcard_front to "front", R.id.add_idcard_contrary to "back", R.id.add_cert to "prac", R.id.add_doc_cert to "cert")) {
            Thread.sleep(850) // PictureSelector ignores a gallery opened within 800 ms of the last.
            tap(activity, button)
            pickPhoto(activity, photoFile(name).path)
        }
    }

    @Test
    fun refusedCertificatesCanBeSentAgainWithoutPickingThemAgain() {
        val id = registeredDoctor()
        // Approving the doctor first makes the backend refuse the commit, so the refusal toast is
        // what the test checks.
        TestBackend.server.approveDoctor(id)
        val activity = Robolectric.buildActivity(
            CertificateRegisterActivity::class.java,
            Intent().putExtra(CertificateRegisterActivity.KEY_DOCTOR_ID, id)
        ).setup().visible().get()
        pickCertificates(activity)
        tap(activity, R.id.commit)
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "账号已认证，无需重复提交" }

        // The count of toasts shown tells a second toast apart even when its text is the same as
        // the first.
        val shown = ShadowToast.shownToastCount()
        tap(activity, R.id.commit)
        waitUntil("the second answer") { ShadowToast.shownToastCount() > shown }
        assertEquals("账号已认证，无需重复提交", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theCertificatesAndSignatureAreUploadedAndTheReviewStateShown() {
        val id = registeredDoctor()
        val activity = Robolectric.buildActivity(
            CertificateRegisterActivity::class.java,
            Intent().putExtra(CertificateRegisterActivity.KEY_DOCTOR_ID, id)
        ).setup().visible().get()

        tap(activity, R.id.commit)
        // Committing with nothing picked is refused for the missing signature before any upload.
        assertEquals("请上传电子处方签名.", ShadowToast.getTextOfLatestToast())

        pickCertificates(activity)
        tap(activity, R.id.commit)

        awaitStarted(activity, ShowstatusActivity::class.java)
        assertTrue(activity.isFinishing)
        val d = TestBackend.server.stateSnapshot().getAsJsonArray("doctors").map { it as JsonObject }.first { it["id"].asLong == id }
        // After a successful commit the doctor's status becomes -1, and each of the five image
        // fields holds an id the server serves back.
        assertEquals(-1, d["status"].asInt)
        for (key in listOf("digitalSign", "idCardFront", "idCardBack", "certDocPrac", "docCert")) {
            assertEquals(key, 200, fetch(d[key].asString))
        }
    }

    @Test
    fun theReviewStateLeadsBackToLogin() {
        val activity = Robolectric.buildActivity(ShowstatusActivity::class.java).setup().get()
        // cpmplete is the id of the finishing button, as the layout names it.
        tap(activity, R.id.cpmplete)

        val next = nextStarted(activity)
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // Both flags, and only these, so login starts a new task that clears the registration
        // screens.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, next.flags)
        assertTrue(activity.isFinishing)
    }
}

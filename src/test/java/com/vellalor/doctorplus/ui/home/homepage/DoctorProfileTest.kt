/*
 * Drives the doctor's homepage screens under Robolectric against TestBackend. Each test builds an
 * activity and waits with waitUntil for data the backend serves. It then acts on views and checks
 * both the screen and the backend's stored doctor, which it reads through doctor(). Results
 * between screens are passed by hand: the intent the homepage started for a result builds the
 * editor, and the editor's result code is fed back with receiveResult. signIn runs before every
 * test and PickerStandIn.reset runs after each, so picker state from one test does not carry into
 * the next.
 */
package com.vellalor.doctorplus.ui.home.homepage

import android.app.Activity
import android.os.Environment
import com.bigkoo.pickerview.standin.PickerStandIn
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.signIn
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.home.HomeTestSupport.doctor
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.editdesc.EditDoctorDescActivity
import com.vellalor.doctorplus.ui.home.homepage.doctorhomepager.DoctorHomepagerActivity
import com.vellalor.doctorplus.ui.home.homepage.doctorhomepager.editinfo.EditInfoActivity
import com.vellalor.doctorplus.ui.home.homepage.showqrcode.DoctorQrCodeActivity
import com.vellalor.doctorplus.widget.ShareDialog
import kotlinx.android.synthetic.main.activity_doctor_homepager.*
import kotlinx.android.synthetic.main.activity_edit_doctor_desc.*
import kotlinx.android.synthetic.main.activity_edit_info.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The doctor's homepage, editing its description and registration, and the QR card. */
@RunWith(RobolectricTestRunner::class)
class DoctorProfileTest {

    @Before
    fun setUp() = signIn()

    /**
     * Clears what PickerStandIn holds after every test, because editInfoSavesThePickedTitle opens
     * a picker and picks through it.
     */
    @After
    fun resetPicker() = PickerStandIn.reset()

    @Test
    fun homepageEditsTheDescriptionAndShowsTheNewOne() {
        val homepage = Robolectric.buildActivity(DoctorHomepagerActivity::class.java).setup().get()
        // Compares against the backend's stored description, so the wait passes only once the
        // profile has loaded, not merely after the layout is inflated.
        waitUntil("profile") { homepage.dec.text.toString() == doctor().get("dec").asString }
        // Accepts any count from one to three, so this doctor needs at least one article in the
        // backend's data.
        waitUntil("its articles, three at most") { homepage.recyclerview.adapter!!.itemCount in 1..3 }

        homepage.layout_to_edit_dec.performClick()
        // Clicking the edit row starts the editor for a result; that intent is read back here and
        // reused below to build the editor, so the editor sees exactly the extras the homepage
        // sent.
        val started = shadowOf(homepage).nextStartedActivityForResult
        assertEquals(homepage.dec.text.toString(), started.intent.getStringExtra(EditDoctorDescActivity.KEY_OLD_CONTENT))
        val edit = Robolectric.buildActivity(EditDoctorDescActivity::class.java, started.intent).setup().get()
        edit.edit_content.setText("专注心血管疾病二十年。")
        edit.findViewById<android.view.View>(R.id.post).performClick()
        // isFinishing turns true once the save path closes the editor, so this waits for the post
        // to complete.
        waitUntil("saved") { edit.isFinishing }

        // The two activities are built separately, so the editor's result code is handed to the
        // homepage by hand with no data intent; the test expects the homepage to refresh from the
        // code alone.
        shadowOf(homepage).receiveResult(started.intent, shadowOf(edit).resultCode, null)
        waitUntil("new description") { homepage.dec.text.toString() == "专注心血管疾病二十年。" }
        // Checks the backend copy too, so a screen that only updated its label without saving
        // fails here.
        assertEquals("专注心血管疾病二十年。", doctor().get("dec").asString)
    }

    @Test
    fun editInfoSavesThePickedTitle() {
        val activity = Robolectric.buildActivity(EditInfoActivity::class.java).setup().get()
        // Waits for both the doctor's name and the class list in the view model, because the
        // picker below is filled from doctorClassResponse and would be empty if clicked earlier.
        waitUntil("loaded") { activity.findViewById<android.widget.TextView>(R.id.doctor_name).text.isNotEmpty() && activity.mViewModel.doctorClassResponse.value?.data != null }
        // Reads the titles from the backend's state snapshot rather than the screen, so the picker
        // index matches the order the backend serves them in.
        val titles = TestBackend.server.stateSnapshot().getAsJsonObject("doctorClass").getAsJsonArray("zhuanyeList").map { it.asJsonObject }
        // Picks the first title whose positionId differs from the doctor's current
        // professionalCode, so the save visibly changes something; if every title matched, pick
        // would be -1 and titles[pick] would throw.
        val pick = titles.indexOfFirst { it.get("positionId").asLong != doctor().get("professionalCode").asLong }

        activity.layout_select_zhuanye.performClick()
        // Chooses index pick in the first column and 0 in the other two; the label must show the
        // choice at once, before any save.
        PickerStandIn.pick(pick, 0, 0)
        assertEquals(titles[pick].get("positionName").asString, activity.select_zhuanye.text.toString())
        activity.findViewById<android.view.View>(R.id.post).performClick()

        waitUntil("saved") { activity.isFinishing }
        // RESULT_OK is checked before the backend value, so a failed save shows up as a wrong
        // result code.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(titles[pick].get("positionId").asLong, doctor().get("professionalCode").asLong)
    }

    @Test
    fun qrCardIsSavedFromTheShareDialog() {
        val activity = Robolectric.buildActivity(DoctorQrCodeActivity::class.java).setup().get()
        val name = activity.findViewById<android.widget.TextView>(R.id.doctor_name_qr)
        // The card's name matching the backend doctor means the card has loaded before share is
        // tapped.
        waitUntil("card") { name.text.toString() == doctor().get("name").asString }

        activity.findViewById<android.view.View>(R.id.tv_share_doctor_qrcode).performClick()
        // The dialog is looked up by its tag, so this wait also fails if it is shown under another
        // tag.
        waitUntil("share dialog") { activity.supportFragmentManager.findFragmentByTag("ShareDialog") != null }
        val share = activity.supportFragmentManager.findFragmentByTag("ShareDialog") as ShareDialog
        // The asserts that follow run without waiting, so the download and its toast are expected
        // to finish within this click.
        share.dialog!!.findViewById<android.view.View>(R.id.tv_share_down_load).performClick()

        // Treats the path in the dialog's arguments as where the card is written; a length above
        // zero means real image bytes, not an empty file.
        val path = share.requireArguments().getString(ShareDialog.KEY_IMG_PATH)!!
        assertTrue(File(path).length() > 0)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载成功到"))
    }

    @Test
    fun aCardThatCannotBeSavedIsNotOffered() {
        // A file where the pictures folder should be: the card cannot be written.
        val pictures = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES)
        // Any existing pictures folder is removed first, so the plain file written below can take
        // its name.
        pictures.deleteRecursively()
        // Only the parent directory is created, leaving the pictures path free for the file.
        pictures.parentFile!!.mkdirs()
        pictures.writeText("")
        val activity = Robolectric.buildActivity(DoctorQrCodeActivity::class.java).setup().get()

        activity.findViewById<android.view.View>(R.id.tv_share_doctor_qrcode).performClick()
        // The blocking file is removed right after the tap and before the asserts, so a failed
        // assert does not leave it in place.
        pictures.delete()
        assertEquals("请允许使用文件夹读写权限.", ShadowToast.getTextOfLatestToast())
        // No dialog by that tag means sharing stopped before anything was offered.
        assertNull(activity.supportFragmentManager.findFragmentByTag("ShareDialog"))
    }
}

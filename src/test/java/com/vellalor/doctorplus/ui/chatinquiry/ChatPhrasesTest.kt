/*
 * Robolectric tests of the chat screen's common phrases, run against the local backend. They add,
 * send and delete a phrase, and test the 200-character limit and opening the list after a failed
 * fetch. Each test signs in first and resets afterwards. Backend answers come on other threads, so
 * each check polls the view model's phrase response with waitUntil. Stored phrases are checked on
 * the backend through phrases().
 */
package com.vellalor.doctorplus.ui.chatinquiry

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tencent.imsdk.TIMTextElem
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.chatinquiry.ChatTestSupport.dialog
import com.vellalor.doctorplus.ui.chatinquiry.ChatTestSupport.dialogRow
import com.vellalor.doctorplus.ui.chatinquiry.ChatTestSupport.lastSent
import com.vellalor.doctorplus.ui.chatinquiry.ChatTestSupport.openChat
import com.vellalor.doctorplus.ui.chatinquiry.ChatTestSupport.runningOrder
import com.vellalor.doctorplus.ui.chatinquiry.detail.ChatinquiryDetailActivity
import com.vellalor.doctorplus.ui.chatinquiry.detail.ChatinquiryDetailRepository
import com.vellalor.doctorplus.ui.consultation.ConsultationTestSupport
import com.vellalor.doctorplus.ui.consultation.ConsultationTestSupport.newOrder
import com.vellalor.doctorplus.ui.consultation.ConsultationTestSupport.phrases
import com.vellalor.doctorplus.network.vo.Status
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * The chat's common phrases (常用语) against the backend stand-in: adding one, sending one,
 * deleting one, and the length check of a new phrase.
 */
@RunWith(RobolectricTestRunner::class)
class ChatPhrasesTest {

    @Before
    fun signIn() = ConsultationTestSupport.signIn()

    @After
    fun reset() = ConsultationTestSupport.reset()

    /**
     * Gives an empty list until the fetch has succeeded, so waits on it keep polling while it
     * loads or after it fails.
     */
    private fun listedPhrases(activity: ChatinquiryDetailActivity) =
        activity.mViewModel.phrasesResponse.value?.takeIf { it.status == Status.SUCCESS }?.data?.list?.map { it.phrase }.orEmpty()

    /** Opens the phrase list, then its add dialog, and confirms [phrase] there. */
    private fun addThroughDialogs(activity: ChatinquiryDetailActivity, phrase: String) {
        // The phrase dialog is opened only once the fetch has filled the list.
        waitUntil("the phrases") { listedPhrases(activity).isNotEmpty() }
        activity.findViewById<View>(R.id.send_phrase).performClick()
        dialog(activity, "SelectPhrasesDialog").findViewById<View>(R.id.add_phrases).performClick()
        val add = dialog(activity, "AddPhrasesDialog")
        add.findViewById<EditText>(R.id.edit_text).setText(phrase)
        add.findViewById<View>(R.id.positive).performClick()
    }

    @Test
    fun anAddedPhraseIsStoredAndListed() {
        val activity = openChat(newOrder(2001))
        // The nanoTime suffix makes the phrase unique, so it cannot match one left by an earlier
        // run.
        val phrase = "注意休息，多喝水 ${System.nanoTime()}"

        addThroughDialogs(activity, phrase)

        waitUntil("the phrase listed") { phrase in listedPhrases(activity) }
        // Listed in the app is not enough; the backend must also hold it.
        assertTrue(phrase in phrases())
        assertEquals("添加常用语成功.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aChosenPhraseIsSentToThePatient() {
        val activity = openChat(runningOrder(2002))
        waitUntil("the phrases") { listedPhrases(activity).isNotEmpty() }
        val first = listedPhrases(activity)[0]

        activity.findViewById<View>(R.id.send_phrase).performClick()
        // Row 0 is the first listed phrase, read before the click.
        dialogRow(dialog(activity, "SelectPhrasesDialog"), 0).findViewById<View>(R.id.item_view).performClick()

        // The send is asynchronous, so the test polls the last IM message to peer pat_2002 until
        // its text element equals the phrase.
        waitUntil("the phrase sent") { (lastSent("pat_2002")?.getElement(0) as? TIMTextElem)?.text == first }
    }

    @Test
    fun aDeletedPhraseIsRemoved() {
        val phrase = "三天后复诊 ${System.nanoTime()}"
        // The phrase is stored through the repository before the chat opens, so the screen's first
        // fetch lists it.
        TestBackend.await(ChatinquiryDetailRepository().postAddPhrases(phrase))
        val activity = openChat(newOrder(2003))
        waitUntil("the phrase listed") { phrase in listedPhrases(activity) }

        activity.findViewById<View>(R.id.send_phrase).performClick()
        val row = dialogRow(dialog(activity, "SelectPhrasesDialog"), listedPhrases(activity).indexOf(phrase))
        // The row found by list position must show the same phrase before it is deleted.
        assertEquals(phrase, row.findViewById<TextView>(R.id.phrase).text.toString())
        row.findViewById<View>(R.id.layout_delete).performClick()

        waitUntil("the phrase gone") { phrase !in listedPhrases(activity) }
        assertFalse(phrase in phrases())
        assertEquals("删除常用语成功.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPhraseOver200CharactersIsRefusedAndKeptForEditing() {
        val activity = openChat(newOrder(2004))
        // 201 characters, one over the limit the toast names.
        val phrase = "长".repeat(201)

        addThroughDialogs(activity, phrase)

        assertEquals("常用语不能超过200字.", ShadowToast.getTextOfLatestToast())
        val add = dialog(activity, "AddPhrasesDialog")
        // A refused phrase leaves the add dialog open with the text kept, so it can be shortened.
        assertTrue(add.isShowing)
        assertEquals(phrase, add.findViewById<EditText>(R.id.edit_text).text.toString())
        assertFalse(phrase in phrases())
    }

    @Test
    fun thePhraseListOpensAfterItsFetchFailed() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatinquiryDetailActivity::class.java)
            .putExtra(ChatinquiryDetailActivity.KEY_ORDER_ID, newOrder(2005))
        // The activity is built while the backend is down, so its phrase fetch fails. The server
        // is started again on the same port afterwards.
        val activity = TestBackend.whileStopped {
            Robolectric.buildActivity(ChatinquiryDetailActivity::class.java, intent).setup().get().also {
                // The wait runs inside the block so the failure is seen before the server comes
                // back.
                waitUntil("the failed fetch") { it.mViewModel.phrasesResponse.value?.status == Status.ERROR }
            }
        }

        // Tapping the phrase entry after the failed fetch must still open the dialog.
        activity.findViewById<View>(R.id.send_phrase).performClick()

        assertTrue(dialog(activity, "SelectPhrasesDialog").isShowing)
    }
}

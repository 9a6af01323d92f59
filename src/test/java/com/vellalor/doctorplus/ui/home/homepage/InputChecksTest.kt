/*
 * Checks that the writing screens stop bad input with a toast before sending. Each test taps the
 * post button, reads the latest toast, and fills in only what that toast asked for. Every screen
 * must still be open at the end. Order matters in the first test, since each check is reached only
 * once the ones before it pass.
 */
package com.vellalor.doctorplus.ui.home.homepage

import android.app.Activity
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.signIn
import com.vellalor.doctorplus.ui.home.galleryResult
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.editdesc.EditDoctorDescActivity
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.postarticle.PostArticleActivity
import com.vellalor.doctorplus.ui.home.mine.feedback.FeedbackActivity
import com.vellalor.doctorplus.ui.home.pngFile
import kotlinx.android.synthetic.main.activity_post_article.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** What the homepage's and mine's writing screens refuse before anything is sent. */
@RunWith(RobolectricTestRunner::class)
class InputChecksTest {

    @Before
    fun setUp() = signIn()

    @Test
    fun anArticleNeedsATitleACoverAndATextOfAtMost3000() {
        val activity = Robolectric.buildActivity(PostArticleActivity::class.java).setup().get()
        // Taps post, runs pending main-thread work so the toast has been shown, and returns its
        // text.
        fun post(): String {
            activity.post.performClick()
            ShadowLooper.idleMainLooper()
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("请输入文章标题", post())

        activity.edit_article_title.setText("标题")
        // With the title filled in, the next refusal must be about the cover.
        assertEquals("请输入文章封面", post())

        activity.add_img.performClick()
        val gallery = shadowOf(activity).nextStartedActivityForResult
        // The cover can only be given through the gallery result, answered here with a PNG from
        // the cache directory.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, galleryResult(pngFile(activity.cacheDir).path))
        assertEquals("请输入文章正文", post())

        // 3001 characters is one over the limit named in the test, so 3000 is expected to pass
        // this check.
        activity.edit_article_content.setText("字".repeat(3001))
        assertEquals("文章正文超出字数限制", post())
        // Still open after all four refusals, so none of them posted.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun anEmptyDescriptionOrFeedbackIsNotSent() {
        // Built with no intent, so the editor starts with nothing to edit and its field is empty.
        val edit = Robolectric.buildActivity(EditDoctorDescActivity::class.java).setup().get()
        edit.findViewById<android.view.View>(com.vellalor.doctorplus.R.id.post).performClick()
        assertEquals("请输入编辑内容.", ShadowToast.getTextOfLatestToast())

        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        feedback.findViewById<android.view.View>(com.vellalor.doctorplus.R.id.post).performClick()
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        // Neither screen closed; feedbackIsSent shows that a successful send does close the
        // screen.
        assertFalse(edit.isFinishing || feedback.isFinishing)
    }
}

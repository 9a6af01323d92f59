/*
 * Exercises the doctor's article screens against TestBackend, deciding what the screens must show
 * from the stored records("articles"). Articles are created in two ways: directly through
 * PostArticleRepository to build up data quickly, or through PostArticleActivity to test the
 * writing screen itself. Expected counts are read from the backend at assertion time rather than
 * fixed, since posts made by these tests change how many articles exist. Rows on screen are
 * reached through rows() and compared with the records they stand for.
 */
package com.vellalor.doctorplus.ui.home.homepage

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.signIn
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.home.HomeTestSupport.records
import com.vellalor.doctorplus.ui.home.HomeTestSupport.rows
import com.vellalor.doctorplus.ui.home.confirmDialog
import com.vellalor.doctorplus.ui.home.galleryResult
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.DoctorarticleActivity
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.adapter.DoctorarticleAdapter
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.bean.DoctorArticleItem
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.detail.DoctorarticleDetailActivity
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.postarticle.PostArticleActivity
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.postarticle.PostArticleRepository
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.postarticle.bean.PostDoctorArticleRequestBean
import com.vellalor.doctorplus.ui.home.pngFile
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import kotlinx.android.synthetic.main.activity_doctorarticle.*
import kotlinx.android.synthetic.main.activity_doctorarticle_detail.*
import kotlinx.android.synthetic.main.activity_post_article.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The doctor's articles: the list with its pages, deleting, reading, writing and re-editing one. */
@RunWith(RobolectricTestRunner::class)
class DoctorarticleTest {

    @Before
    fun setUp() = signIn()

    /**
     * Keeps only articles of doctor 1001, the doctor these tests expect the list to show; other
     * doctors' articles are left out of every count.
     */
    private fun myArticles() = records("articles").filter { it.get("doctorId").asLong == 1001L }

    @Test
    fun listLoadsTheNextPageAtItsEnd() {
        // Twenty-one posts make the total above 20 whatever was already stored, so the second wait
        // can only pass after a further page loads.
        repeat(21) {
            val posted = PostArticleRepository().postDoctorArticle(PostDoctorArticleRequestBean("正文$it", "分页文章$it", ""))
            // Each post is awaited and must succeed before the next one, so every article exists
            // before the screen opens.
            assertEquals(Status.SUCCESS, TestBackend.await(posted).status)
        }
        val activity = Robolectric.buildActivity(DoctorarticleActivity::class.java).setup().get()
        val adapter = activity.recyclerview.adapter!!
        // The first load holds 20 rows, and the list stops there until it is scrolled.
        waitUntil("first page") { adapter.itemCount == 20 }

        // Index 19 is the last row of the first page; scrolling to it is what should ask for more,
        // and the wait then expects every one of this doctor's articles to be listed.
        activity.recyclerview.scrollToPosition(19)
        waitUntil("second page") { adapter.itemCount == myArticles().size }
    }

    @Test
    fun aRefusedPageIsAskedForAgainAtTheEnd() {
        // Posts only as many as needed to pass 20; for example, with 18 stored it posts three and
        // stops at 21.
        while (myArticles().size <= 20) {
            assertEquals(Status.SUCCESS, TestBackend.await(PostArticleRepository().postDoctorArticle(PostDoctorArticleRequestBean("正文", "补页文章", ""))).status)
        }
        val activity = Robolectric.buildActivity(DoctorarticleActivity::class.java).setup().get()
        val adapter = activity.recyclerview.adapter!!
        waitUntil("first page") { adapter.itemCount == 20 }

        NonCachedSharedPreferencesManager.token = "" // the session ran out: the next page is refused
        activity.recyclerview.scrollToPosition(19)
        // Waits for the ERROR status in the view model, so the refused page is known to have come
        // back before signing in again.
        waitUntil("the refusal") { activity.mViewModel.doctorarticleResponse.value?.status == Status.ERROR }
        // After signing in again, only rebinding the last row asks for the page a second time; the
        // test relies on a rebind of that row counting as reaching the end.
        signIn()
        adapter.notifyItemChanged(19) // the last row shown again
        waitUntil("second page") { adapter.itemCount == myArticles().size }
    }

    @Test
    fun theEditButtonShowsOnlyOnArticlesOfTheFirstType() {
        val activity = Robolectric.buildActivity(DoctorarticleActivity::class.java).setup().get()
        // Waits for the adapter's own load to show rows, so that load does not replace the data
        // set below.
        waitUntil("rows") { activity.recyclerview.childCount > 0 }
        (activity.recyclerview.adapter as DoctorarticleAdapter).setNewData(mutableListOf(
            DoctorArticleItem(0, 1, 0, "原创文章", "", 1), DoctorArticleItem(0, 2, 0, "转载文章", "", 2)))
        // setNewData only schedules the change; idling the main looper lets the rows bind before
        // their views are read.
        ShadowLooper.idleMainLooper()
        // The two items differ in their second and last arguments, 1 against 2; only the first is
        // expected to show its edit button.
        assertEquals(listOf(View.VISIBLE, View.GONE), rows(activity.recyclerview).take(2).map { it.findViewById<View>(R.id.to_edit).visibility })
    }

    @Test
    fun deletingAnArticleRemovesItHereAndAtTheServer() {
        val activity = Robolectric.buildActivity(DoctorarticleActivity::class.java).setup().get()
        waitUntil("rows") { activity.recyclerview.childCount > 0 }
        // The count is taken before deleting so a drop of exactly one can be checked.
        val before = activity.recyclerview.adapter!!.itemCount
        // The first row's title is kept to look the article up at the backend afterwards.
        val title = rows(activity.recyclerview)[0].findViewById<TextView>(R.id.title).text.toString()

        rows(activity.recyclerview)[0].findViewById<android.view.View>(R.id.layout_delete).performClick()
        activity.confirmDialog("YesOrNoDialog")

        // The success toast marks the end of the delete round trip; the adapter and backend checks
        // run only after it.
        waitUntil("deleted") { ShadowToast.getTextOfLatestToast() == "删除成功." }
        assertEquals(before - 1, activity.recyclerview.adapter!!.itemCount)
        // Matching by title means the check is only exact if no other article of this doctor has
        // the same title.
        assertTrue(myArticles().none { it.get("title").asString == title })
    }

    @Test
    fun detailShowsTheArticle() {
        // Needs at least one article of doctor 1001 already stored; first() throws otherwise.
        val article = myArticles().first()
        val intent = Intent().putExtra("KEY_ARTICLE_ID", article.get("id").asLong)
        val activity = Robolectric.buildActivity(DoctorarticleDetailActivity::class.java, intent).setup().get()
        waitUntil("title") { activity.article_title.text.isNotEmpty() }
        assertEquals(article.get("title").asString, activity.article_title.text.toString())
    }

    @Test
    fun postingWithTextAndPictureAddsTheArticle() {
        val activity = Robolectric.buildActivity(PostArticleActivity::class.java).setup().get()
        activity.edit_article_title.setText("春季过敏防护")
        activity.add_img.performClick()
        val gallery = shadowOf(activity).nextStartedActivityForResult
        // Answers the gallery request with a PNG written to the cache directory, as if the user
        // had picked it.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, galleryResult(pngFile(activity.cacheDir).path))
        activity.edit_article_content.setText("外出佩戴口罩\n勤洗手")
        activity.post.performClick()

        waitUntil("posted") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val article = myArticles().first { it.get("title").asString == "春季过敏防护" }
        // The newline typed into the content is stored as <br/>, so the conversion happens before
        // the article is sent.
        assertEquals("外出佩戴口罩<br/>勤洗手", article.get("content").asString)
        // A non-empty topImg shows the article was saved with a cover.
        assertFalse(article.get("topImg").asString.isEmpty())
    }

    @Test
    fun reeditingKeepsTheCoverAndSavesTheNewTitle() {
        // Starts from an article that already has a cover, so the last assert can tell whether
        // re-editing kept it.
        val article = myArticles().first { it.get("topImg").asString.isNotEmpty() }
        val id = article.get("id").asLong
        val intent = Intent().putExtra(PostArticleActivity.KEY_REEDIT_ID, id)
        val activity = Robolectric.buildActivity(PostArticleActivity::class.java, intent).setup().get()
        // The title field filling in shows the old article loaded before it is changed.
        waitUntil("loaded") { activity.edit_article_title.text.isNotEmpty() }

        activity.edit_article_title.setText("修改后的标题")
        activity.post.performClick()

        waitUntil("saved") { activity.isFinishing }
        // Looks the record up by the same id, so the edit must update that article rather than add
        // a new one.
        val saved = records("articles").first { it.get("id").asLong == id }
        assertEquals("修改后的标题", saved.get("title").asString)
        assertEquals(article.get("topImg").asString, saved.get("topImg").asString)
    }
}

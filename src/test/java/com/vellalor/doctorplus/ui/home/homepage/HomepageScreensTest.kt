/*
 * Checks three read-only screens against the numbers and titles stored in TestBackend: the
 * achievements totals, the tactics list and the tactic it opens, and a tactic's detail with its
 * read count. Expected values are taken from records(...) and doctor() during the test, so the
 * tests follow whatever data the backend holds.
 */
package com.vellalor.doctorplus.ui.home.homepage

import android.content.Intent
import android.widget.TextView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.signIn
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.home.HomeTestSupport.doctor
import com.vellalor.doctorplus.ui.home.HomeTestSupport.records
import com.vellalor.doctorplus.ui.home.HomeTestSupport.rows
import com.vellalor.doctorplus.ui.home.homepage.achievements.AchievementsActivity
import com.vellalor.doctorplus.ui.tactic.TacticsActivity
import com.vellalor.doctorplus.ui.tactic.detail.TacticDetailActivity
import kotlinx.android.synthetic.main.activity_achievements.*
import kotlinx.android.synthetic.main.activity_tactic_detail.*
import kotlinx.android.synthetic.main.activity_tactics.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The screens the homepage opens for reading: achievements, the tactics list and a tactic. */
@RunWith(RobolectricTestRunner::class)
class HomepageScreensTest {

    @Before
    fun setUp() = signIn()

    @Test
    fun achievementsShowTheDoctorsTotals() {
        val activity = Robolectric.buildActivity(AchievementsActivity::class.java).setup().get()
        // The visit count is compared as the plain decimal text of the stored Long.
        val visits = doctor().get("visitCount").asLong.toString()
        waitUntil("visits") { activity.visit_count.text.toString() == visits }
        // Counted after the wait, so it reflects the same data the screen has loaded.
        val articles = records("articles").count { it.get("doctorId").asLong == 1001L }
        assertEquals(articles.toString(), activity.article_count.text.toString())
    }

    @Test
    fun tacticsListOpensTheTappedTactic() {
        val activity = Robolectric.buildActivity(TacticsActivity::class.java).setup().get()
        waitUntil("rows") { activity.recyclerview.childCount > 0 }
        // Titles are read from the rows on screen before the tap, to compare with the record the
        // tap opens.
        val titles = rows(activity.recyclerview).map { it.findViewById<TextView>(R.id.title).text.toString() }
        // The adapter must hold every stored tactic, so the whole list arrives in one load.
        assertEquals(records("tactics").size, activity.recyclerview.adapter!!.itemCount)

        // Taps the second row, so at least two tactics must be stored.
        rows(activity.recyclerview)[1].performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(TacticDetailActivity::class.java.name, next.component!!.className)
        // The tactic is found by the KEY_ID extra; a missing extra yields 0, which matches no
        // stored tactic, so first() throws.
        val tactic = records("tactics").first { it.get("id").asLong == next.getLongExtra("KEY_ID", 0) }
        assertEquals(titles[1], tactic.get("title").asString)
    }

    @Test
    fun tacticDetailShowsTheTacticAndCountsTheRead() {
        // The stored read count is taken before opening, since opening the detail raises it.
        val before = records("tactics").first { it.get("id").asLong == 2L }.get("readNum").asLong
        val intent = Intent().putExtra("KEY_ID", 2L)
        val activity = Robolectric.buildActivity(TacticDetailActivity::class.java, intent).setup().get()
        waitUntil("title") { activity.tactic_title.text.isNotEmpty() }
        assertEquals("视频问诊注意事项", activity.tactic_title.text.toString())
        // Expects exactly one more read; for example, 41 stored beforehand shows as 42 followed by
        // the label.
        assertEquals("${before + 1}阅读", activity.read_count.text.toString())
    }
}

/*
 * Tests the screens of the mine tab against TestBackend. Each expected number is computed from
 * doctor 1001's stored records: comments per label, the pay records and their total, and records
 * per month. Screens are built directly with Robolectric and polled with waitUntil until their
 * text matches the computed value. Navigation is checked through the next started intent and its
 * extras, without building the screen it starts.
 */
package com.vellalor.doctorplus.ui.home.mine

import android.content.Intent
import android.view.View
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.signIn
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.home.HomeTestSupport.records
import com.vellalor.doctorplus.ui.home.HomeTestSupport.rows
import com.vellalor.doctorplus.ui.home.mine.evaluation.EvaluationActivity
import com.vellalor.doctorplus.ui.home.mine.feedback.FeedbackActivity
import com.vellalor.doctorplus.ui.home.mine.income.MyIncomeActivity
import com.vellalor.doctorplus.ui.home.mine.income.detail.IncomeDetailActivity
import com.vellalor.doctorplus.ui.home.mine.showcertificate.ShowcertificateActivity
import kotlinx.android.synthetic.main.activity_evaluation.*
import kotlinx.android.synthetic.main.activity_feedback.*
import kotlinx.android.synthetic.main.activity_income_detail.*
import kotlinx.android.synthetic.main.activity_my_income.*
import kotlinx.android.synthetic.main.activity_showcertificate.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneId

/** The screens the mine tab opens: evaluations, feedback, income and its details, certificates. */
@RunWith(RobolectricTestRunner::class)
class MineScreensTest {

    @Before
    fun setUp() = signIn()

    /**
     * Only doctor 1001's pay records count, the doctor these screens are expected to show.
     */
    private fun payRecords() = records("payRecords").filter { it.get("doctorId").asLong == 1001L }

    /**
     * Counts doctor 1001's comments whose labelIds include label, so a comment with two labels
     * counts under each of them.
     */
    private fun commentsWithLabel(label: Long) = records("comments").count { c ->
        c.get("doctorId").asLong == 1001L && c.getAsJsonArray("labelIds").any { it.asLong == label }
    }

    @Test
    fun evaluationTagsFilterTheComments() {
        val activity = Robolectric.buildActivity(EvaluationActivity::class.java).setup().get()
        val labels = records("labels").map { it.get("id").asLong }
        // One tag row is expected for each stored label.
        waitUntil("tags") { activity.tag_recyclerview.childCount == labels.size }
        // The first label's count shows before any tap, so the first tag must be selected when the
        // screen opens.
        waitUntil("comments of the first tag") { activity.total.text.toString() == "${commentsWithLabel(labels[0])}条评价" }

        rows(activity.tag_recyclerview)[1].performClick()
        // Waits for the second label's total, then checks that the list holds exactly that many
        // rows.
        waitUntil("comments of the second tag") { activity.total.text.toString() == "${commentsWithLabel(labels[1])}条评价" }
        assertEquals(commentsWithLabel(labels[1]), activity.detail_recyclerview.adapter!!.itemCount)
    }

    @Test
    fun feedbackIsSent() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.edit_content.setText("希望增加夜间模式")
        activity.post.performClick()
        waitUntil("sent") { activity.isFinishing }
        // Treats the last stored suggestion as the one just sent.
        assertEquals("希望增加夜间模式", records("suggestions").last().get("content").asString)
    }

    @Test
    fun incomeShowsTheTotalAndOpensTheDetailOfAPart() {
        val activity = Robolectric.buildActivity(MyIncomeActivity::class.java).setup().get()
        // Records with isTui equal to 1 are subtracted and all others added; for example, 100.0
        // and 30.0 with isTui 1 on the second give 70.0, expected as ￥70.00.
        val total = payRecords().sumOf { (if (it.get("isTui").asInt == 1) -1 else 1) * it.get("getCash").asDouble }
        waitUntil("total") { activity.all_cash.text.toString() == String.format("￥%.2f", total) }

        activity.layout_rx_income.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(IncomeDetailActivity::class.java.name, next.component!!.className)
        // The part tapped must open the detail with KEY_BIG_TYPE 2; -1 as the default makes a
        // missing extra fail clearly.
        assertEquals(2, next.getIntExtra(IncomeDetailActivity.KEY_BIG_TYPE, -1))
    }

    @Test
    fun incomeDetailListsTheRowsOfThePeriod() {
        val intent = Intent().putExtra(IncomeDetailActivity.KEY_BIG_TYPE, 1)
        val activity = Robolectric.buildActivity(IncomeDetailActivity::class.java, intent).setup().get()
        // With KEY_BIG_TYPE 1, the screen is expected to list every record of this doctor whose
        // type is not 3.
        val consultations = payRecords().filter { it.get("type").asInt != 3 }
        waitUntil("all rows") { activity.recyclerview.adapter!!.itemCount == consultations.size }

        // Both the current month and each occurTime in milliseconds are taken in the Asia/Shanghai
        // zone, so a record near a month boundary falls in that zone's month.
        val thisMonth = YearMonth.now(ZoneId.of("Asia/Shanghai"))
        val ofThisMonth = consultations.count {
            YearMonth.from(Instant.ofEpochMilli(it.get("occurTime").asLong).atZone(ZoneId.of("Asia/Shanghai"))) == thisMonth
        }
        activity.cycle_this_month.performClick()
        // After tapping this month only those rows may remain; if none fall in the month, an empty
        // list is expected.
        waitUntil("this month's rows") { activity.recyclerview.adapter!!.itemCount == ofThisMonth }
    }

    @Test
    fun certificatesShowEveryPictureGiven() {
        val activity = Robolectric.buildActivity(ShowcertificateActivity::class.java).setup().get()
        // The doctor certificate layout turning visible marks the end of the load; the other two
        // layouts are then checked without waiting.
        waitUntil("certificates") { activity.layout_doc_cert.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.layout_digital_sign.visibility)
        assertEquals(View.VISIBLE, activity.layout_id_card_back.visibility)
    }
}

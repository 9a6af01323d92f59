/*
 * Checks that SelectPatientActivity returns the chosen person as its result. On the past-patient
 * tab a shown name is typed into the search box, and on the fans tab a row is picked directly. In
 * both cases the row's select button finishes the activity with a parcelable under
 * KEY_RESULT_PATIENT. Rows are read through ShareTestSupport, which lays the window out first, and
 * each test acts only after its list has rows.
 */
package com.vellalor.doctorplus.ui.share

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.home.history.bean.MyPatientBean
import com.vellalor.doctorplus.ui.home.history.fans.bean.FansResponseBean
import com.vellalor.doctorplus.ui.share.ShareTestSupport.page
import com.vellalor.doctorplus.ui.share.ShareTestSupport.resultOf
import com.vellalor.doctorplus.ui.share.ShareTestSupport.rowTexts
import com.vellalor.doctorplus.ui.share.ShareTestSupport.rowWith
import com.vellalor.doctorplus.ui.share.selectpatient.SelectPatientActivity
import com.vellalor.doctorplus.ui.share.selectpatient.fans.SelectFansFragment
import com.vellalor.doctorplus.ui.share.selectpatient.history.PatientHistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** SelectPatientActivity: a past patient or a fan picked on its two tabs goes back to the caller. */
@RunWith(RobolectricTestRunner::class)
class SelectPatientActivityTest {

    private lateinit var activity: SelectPatientActivity

    @Before
    fun open() {
        TestBackend.signIn()
        // setup() takes the activity through create, start and resume, so its pager pages are in
        // the fragment manager when the tests look them up.
        activity = Robolectric.buildActivity(SelectPatientActivity::class.java).setup().get()
    }

    /**
     * This member takes a Fragment, so calls in this class such as listOf(history) resolve to it
     * and return the page's RecyclerView, not a List.
     */
    private fun listOf(page: androidx.fragment.app.Fragment) = page.requireView().findViewById<RecyclerView>(R.id.recyclerview)

    @Test
    fun pastPatientFoundBySearchIsHandedBack() {
        val history = page<PatientHistoryFragment>(activity)
        waitUntil("past patients") { rowTexts(listOf(history)).isNotEmpty() }
        // first holds one row's texts in view order. Index 0 is checked against the returned name
        // and index 1 against the phone.
        val first = rowTexts(listOf(history)).first()
        history.requireView().findViewById<EditText>(R.id.search_keyword).setText(first[0])
        // Waits until the first text of every shown row contains the typed name, so the click
        // below acts on the filtered list.
        waitUntil("the search") { rowTexts(listOf(history)).all { first[0] in it[0] } }

        // rowWith matches by substring, so this clicks the first row with any text containing the
        // name.
        rowWith(listOf(history), first[0]).findViewById<View>(R.id.select).performClick()

        // The !! fails the test at once if the result has no patient under KEY_RESULT_PATIENT.
        val patient = resultOf(activity).getParcelableExtra<MyPatientBean>(SelectPatientActivity.KEY_RESULT_PATIENT)!!
        assertEquals(first[0], patient.name)
        assertEquals(first[1], patient.phone)
    }

    @Test
    fun fanIsHandedBack() {
        val fans = page<SelectFansFragment>(activity)
        waitUntil("fans") { rowTexts(listOf(fans)).isNotEmpty() }
        // This is an exact match on the first text, while rowWith below matches any substring.
        assertTrue(rowTexts(listOf(fans)).any { it[0] == "阿伟" })

        rowWith(listOf(fans), "阿伟").findViewById<View>(R.id.select).performClick()

        val fan = resultOf(activity).getParcelableExtra<FansResponseBean>(SelectPatientActivity.KEY_RESULT_PATIENT)!!
        assertEquals("阿伟", fan.nickName)
        assertEquals("137****0001", fan.mobile)
    }
}

/*
 * Drives SearchHosipitalActivity under Robolectric against TestBackend. One test searches by
 * keyword and taps a row. The other types a hospital that is not listed into
 * EditOtherHosipitalDialog. Both read the HosipitalBean returned under "KEY_RESULT_HOSPITAL" when
 * the activity finishes.
 */
package com.vellalor.doctorplus.ui.register

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.ui.login.AccountScreens.tap
import com.vellalor.doctorplus.ui.login.AccountScreens.type
import com.vellalor.doctorplus.ui.login.AccountScreens.waitUntil
import com.vellalor.doctorplus.ui.register.improve.hosipital.SearchHosipitalActivity
import com.vellalor.doctorplus.ui.register.improve.hosipital.bean.HosipitalBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Choosing the hospital on SearchHosipitalActivity, from the backend stand-in's list or typed in. */
@RunWith(RobolectricTestRunner::class)
class SearchHosipitalActivityTest {

    @Before
    fun backend() {
        // Only reads TestBackend.server before each test, so whatever its getter sets up is in
        // place before the search screen requests its first page.
        TestBackend.server
    }

    private fun names(list: RecyclerView): List<String> {
        // Measuring and laying out at a fixed 1000×4000 makes the RecyclerView bind its rows as
        // children. Only rows that fit in that height are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 4000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.hosipital_name).text.toString() }
    }

    @Test
    fun theHospitalFoundByNameIsReturned() {
        val activity = Robolectric.buildActivity(SearchHosipitalActivity::class.java).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        // Waits for the first page so that the search result replaces it, rather than arriving
        // before it.
        waitUntil("the first page") { (list.adapter?.itemCount ?: 0) > 0 }

        type(activity, R.id.edit_search, "中医")
        tap(activity, R.id.tv_search)
        // Waiting for every shown name to contain "中医" tells the search result apart from the
        // first page. Each call to names lays the list out again.
        waitUntil("the search result") { names(list).isNotEmpty() && names(list).all { it.contains("中医") } }

        // Tapping a row finishes the screen at once with RESULT_OK, with no confirmation.
        list.getChildAt(0).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val bean = shadowOf(activity).resultIntent.getParcelableExtra<HosipitalBean>("KEY_RESULT_HOSPITAL")!!
        // In the backend's data the first match for "中医" is 杭州市中医院, with id 2.
        assertEquals("杭州市中医院", bean.hospitalName)
        assertEquals(2L, bean.id)
    }

    @Test
    fun anUnlistedHospitalIsTypedIn() {
        val activity = Robolectric.buildActivity(SearchHosipitalActivity::class.java).setup().visible().get()
        // The button for an unlisted hospital opens EditOtherHosipitalDialog, found by its tag.
        tap(activity, R.id.other_hosipital)
        val dialog = activity.supportFragmentManager.findFragmentByTag("EditOtherHosipitalDialog") as DialogFragment
        dialog.dialog!!.findViewById<EditText>(R.id.dialog_edit_content).setText("青山镇卫生院")
        dialog.dialog!!.findViewById<Button>(R.id.positive).performClick()

        assertTrue(activity.isFinishing)
        val bean = shadowOf(activity).resultIntent.getParcelableExtra<HosipitalBean>("KEY_RESULT_HOSPITAL")!!
        // A typed-in hospital comes back with id 0 and just the typed name.
        assertEquals(HosipitalBean(0, "青山镇卫生院"), bean)
    }
}

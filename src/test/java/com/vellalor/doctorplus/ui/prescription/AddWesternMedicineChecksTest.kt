/*
 * Drives AddWesternMedicineActivity under Robolectric and checks what it refuses before handing a
 * western medicine back. The usage screen is reached through the intent that
 * SearchWesternMedicineActivity starts once a search row is tapped. Some tests reopen the screen
 * with a copy of that intent whose WesternMedicine extra already carries usage, frequency or unit.
 * Outcomes are read from the latest toast, from isFinishing and from the result intent. With
 * TestBackend stopped, the screen's default-spec request fails and shows a toast, so usage and
 * frequency come only from the medicine that was passed in.
 */
package com.vellalor.doctorplus.ui.prescription

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.prescription.RxTestSupport.rowTexts
import com.vellalor.doctorplus.ui.prescription.RxTestSupport.rowWith
import com.vellalor.doctorplus.ui.prescription.RxTestSupport.toast
import com.vellalor.doctorplus.ui.prescription.data.WesternMedicine
import com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.AddWesternMedicineActivity
import com.vellalor.doctorplus.ui.prescription.makeprescription.searchwesternmedicine.SearchWesternMedicineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The checks of AddWesternMedicineActivity on a western medicine's usage before it is added. */
@RunWith(RobolectricTestRunner::class)
class AddWesternMedicineChecksTest {

    /**
     * Runs before every test, so the search and the default-spec request both start after sign-in.
     */
    @Before
    fun signIn() = TestBackend.signIn()

    /** The intent with which the western search opens the usage screen for 布洛芬缓释胶囊. */
    private fun usageIntentFromSearch(): Intent {
        val search = Robolectric.buildActivity(SearchWesternMedicineActivity::class.java,
                Intent().putExtra(SearchWesternMedicineActivity.KEY_STORE_NO, "1001012048")).setup().get()
        search.findViewById<EditText>(R.id.search_keyword).setText("布洛芬")
        val list = search.findViewById<RecyclerView>(R.id.recyclerview)
        // rowTexts lays the list out each time it is called, so rows added by the finished search
        // become children that can be read.
        waitUntil("the search") { rowTexts(list).any { row -> row.any { "布洛芬缓释胶囊" in it } } }
        rowWith(list, "布洛芬缓释胶囊").performClick()
        // The usage screen is started for a result. peek leaves the intent in the queue, and its
        // KEY_MEDICINE_DATA extra is the medicine the other tests copy.
        return shadowOf(search).peekNextStartedActivityForResult().intent
    }

    /**
     * setup() takes the activity through create, start and resume, so its requests are already on
     * their way when it is returned.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(AddWesternMedicineActivity::class.java, intent).setup().get()

    @Test
    fun quantityBelowTheLeastIsRefused() {
        val add = open(usageIntentFromSearch())
        // The backend's default spec is what fills frequencyId. Checking the stepper before that
        // arrives could race with the spec.
        waitUntil("the default spec") { !add.medicine.frequencyId.isNullOrEmpty() }
        val num = add.findViewById<EditText>(R.id.et_western_medicine_num)
        assertEquals("1", num.text.toString())

        // At the lowest quantity of 1, decreasing shows a toast and leaves the field at 1.
        add.findViewById<View>(R.id.img_western_medicine_decrease).performClick()
        assertEquals("已经减到最低", toast())
        assertEquals("1", num.text.toString())

        // Typing 0 gets past the stepper, so the verify step must refuse it itself and leave the
        // screen open.
        num.setText("0")
        add.findViewById<View>(R.id.tv_add_western_medicine_verify).performClick()
        assertEquals("数量不合规，请检查.", toast())
        assertFalse(add.isFinishing)
    }

    @Test
    fun usageOrFrequencyNotChosenIsRefused() {
        val intent = usageIntentFromSearch()
        val medicine = intent.getParcelableExtra<WesternMedicine>(AddWesternMedicineActivity.KEY_MEDICINE_DATA)!!
        // Without the backend no default spec fills in usage and frequency.
        TestBackend.whileStopped {
            val add = open(intent)
            // toast() returns "" until some toast has shown, so this waits for the failed spec's
            // message before tapping.
            waitUntil("the failed spec") { toast().isNotEmpty() }
            add.findViewById<View>(R.id.tv_add_western_medicine_verify).performClick()
            // With neither usage nor frequency set, the usage message comes first.
            assertEquals("请选择给药用途", toast())

            // A second screen is given usage only, so the frequency message shows that the
            // frequency check comes after the usage check.
            val withUsage = open(Intent(intent).putExtra(AddWesternMedicineActivity.KEY_MEDICINE_DATA, medicine.copy(usageId = "U01", usage = "口服")))
            withUsage.findViewById<View>(R.id.tv_add_western_medicine_verify).performClick()
            assertEquals("请选择用药频率", toast())
            assertFalse(add.isFinishing || withUsage.isFinishing)
        }
    }

    @Test
    fun typedQuantityIsSteppedAndHandedBackWithTheTypedDays() {
        val intent = usageIntentFromSearch()
        val medicine = intent.getParcelableExtra<WesternMedicine>(AddWesternMedicineActivity.KEY_MEDICINE_DATA)!!
            .copy(usageId = "U01", usage = "口服", frequencyId = "F01", perUnit = "粒")
        // Without the backend no default spec comes; the medicine brings its usage, frequency and unit.
        TestBackend.whileStopped {
            val add = open(Intent(intent).putExtra(AddWesternMedicineActivity.KEY_MEDICINE_DATA, medicine))
            waitUntil("the failed spec") { toast().isNotEmpty() }
            val num = add.findViewById<EditText>(R.id.et_western_medicine_num)
            // A typed value is the base for the stepper: 2 plus two increases gives 4.
            num.setText("2")
            repeat(2) { add.findViewById<View>(R.id.img_western_medicine_increase).performClick() }
            assertEquals("4", num.text.toString())

            add.findViewById<EditText>(R.id.et_western_medicine_days_num).setText("5")
            add.findViewById<View>(R.id.tv_add_western_medicine_verify).performClick()
            // Verifying with a valid quantity finishes the screen, and the medicine comes back
            // under KEY_RESULT_MEDICINE_DATA with the stepped num and the typed day.
            val added = shadowOf(add).resultIntent.getParcelableExtra<WesternMedicine>(AddWesternMedicineActivity.KEY_RESULT_MEDICINE_DATA)!!
            assertEquals(4 to 5, added.num to added.day)
        }
    }
}

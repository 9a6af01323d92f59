package com.vellalor.doctorplus.ui.make

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.prescription.RxTestSupport.handBack
import com.vellalor.doctorplus.ui.prescription.RxTestSupport.rowTexts
import com.vellalor.doctorplus.ui.prescription.RxTestSupport.rowWith
import com.vellalor.doctorplus.ui.prescription.RxTestSupport.startNext
import com.vellalor.doctorplus.ui.prescription.makeprescription.addwesternmedicine.AddWesternMedicineActivity
import com.vellalor.doctorplus.ui.prescription.makeprescription.searchdisease.SearchDiseaseActivity
import com.vellalor.doctorplus.ui.prescription.makeprescription.searchwesternmedicine.SearchWesternMedicineActivity
import com.vellalor.doctorplus.ui.template.TemplateActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The steps of prescribing that the tests of both prescribing screens share. */
object MakeTestSupport {

    /** The texts of the rows of [screen]'s list [id]. */
    fun rows(screen: Activity, id: Int): List<List<String>> = rowTexts(screen.findViewById<RecyclerView>(id))

    /** Types [query] into [screen]'s search box and waits for a row showing [text]. */
    fun search(screen: Activity, query: String, text: String): RecyclerView {
        // Setting the text is what starts the search. The list is then polled for the expected
        // row.
        screen.findViewById<EditText>(R.id.search_keyword).setText(query)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview)
        // Matches [text] as a substring of any cell in any row.
        waitUntil("“$text” in the search") { rowTexts(list).any { row -> row.any { text in it } } }
        return list
    }

    /** Adds the diagnosis [name] found by [query] through SearchDiseaseActivity. */
    fun addDiagnosis(make: Activity, query: String, name: String) {
        make.findViewById<View>(R.id.add_diagnose).performClick()
        val search = startNext(make, SearchDiseaseActivity::class.java)
        // Taps the row's add button, not the row itself.
        rowWith(search(search, query, name), name).findViewById<View>(R.id.tv_add_disease).performClick()
        handBack(make, search)
    }

    /**
     * Adds the western medicine [name] as the doctor does: the template screen's search, the
     * search row, the usage screen with its default spec, and each result handed back.
     */
    fun addWesternMedicine(make: Activity, query: String, name: String) {
        make.findViewById<View>(R.id.add_medicine).performClick()
        val template = startNext(make, TemplateActivity::class.java)
        template.findViewById<View>(R.id.layout_search_medicine).performClick()
        val search = startNext(template, SearchWesternMedicineActivity::class.java)
        rowWith(search(search, query, name), name).performClick()
        val usage = startNext(search, AddWesternMedicineActivity::class.java)
        // Confirming waits until the usage screen has filled in a default frequency.
        waitUntil("the default spec") { !usage.medicine.frequencyId.isNullOrEmpty() }
        usage.findViewById<View>(R.id.tv_add_western_medicine_verify).performClick()
        // Each result goes back to the screen that started it, innermost first, ending at the
        // prescribing screen.
        handBack(search, usage)
        handBack(template, search)
        handBack(make, template)
    }

    /** Picks a prescription in the history screen while the backend is down, so that its recreate fetch fails. */
    fun recreateWhileDown(make: Activity, vm: VideoAdvisoryMakeViewModel) {
        make.findViewById<View>(R.id.check_rx_history).performClick()
        // Takes the history launch, so the reply below answers that same request.
        val history = shadowOf(make).nextStartedActivityForResult
        // The history screen is never built. Only its reply is faked, with the backend stopped
        // around it so the fetch it triggers fails.
        TestBackend.whileStopped {
            shadowOf(make).receiveResult(history.intent, Activity.RESULT_OK, Intent().putExtra("KEY_RESULT_PRESCRIPTION_ID", 880101L))
            waitUntil("the failed recreate fetch") { vm.recreateInfoResponse.value?.status == Status.ERROR }
        }
        // After the backend is back, queued UI work runs, so callers can check that no loading
        // dialog is left.
        ShadowLooper.idleMainLooper()
    }
}

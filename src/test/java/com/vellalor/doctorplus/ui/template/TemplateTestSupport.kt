package com.vellalor.doctorplus.ui.template

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.home.history.PatientsTestSupport.DOCTOR_ID
import com.vellalor.doctorplus.ui.home.history.PatientsTestSupport.layOut
import com.vellalor.doctorplus.ui.home.history.PatientsTestSupport.texts
import com.vellalor.doctorplus.ui.prescription.data.WesternMedicine

/** Small helpers of the template tests. */
object TemplateTestSupport {

    /** A western medicine with its usage, as AddWesternMedicineActivity hands it back. */
    fun western(item: String, name: String) = WesternMedicine("厂家", 1, 100, item, "M$item", name, "规格", 0, -1,
        "口服", "U01", 1, 1f, "片", "", "qd", "F01", "每日一次", 7)

    /** Shows the tab [index] of [activity]'s pager and waits until the [F] page's list shows [text]. */
    inline fun <reified F : Fragment> listOn(activity: AppCompatActivity, index: Int, text: String): RecyclerView {
        // The tab is selected first, since the page's view and list may only be made after the
        // switch.
        activity.findViewById<ViewPager>(R.id.viewpager).currentItem = index
        var list: RecyclerView? = null
        waitUntil("$text on tab $index") {
            // Laid out on every poll so rows bound after a fetch show among the texts.
            layOut(activity.window.decorView)
            // Only the resumed page of type F counts, so another page of that type the pager keeps
            // is not searched.
            val page = activity.supportFragmentManager.fragments.filterIsInstance<F>()
                .firstOrNull { it.isResumed }?.view as? ViewGroup
            // Found again on each poll, since the page's view can be replaced while waiting.
            list = page?.let { findList(it) }
            list != null && text in texts(list!!)
        }
        // Set on the poll where the condition held, so it is not null here.
        return list!!
    }

    /**
     * Depth first: each child's subtree is searched before the next sibling; null when the tree
     * holds no RecyclerView.
     */
    fun findList(group: ViewGroup): RecyclerView? = (0 until group.childCount).map { group.getChildAt(it) }
        .firstNotNullOfOrNull { it as? RecyclerView ?: (it as? ViewGroup)?.let(::findList) }

    /** The seed doctor's prescription templates in the backend's state. */
    fun backendRxTemplates(): List<JsonObject> = TestBackend.server.stateSnapshot().getAsJsonArray("rxTemplates")
        .map { it as JsonObject }.filter { it["doctorId"].asLong == DOCTOR_ID }

    /** The codes of the seed doctor's drug templates in the backend's state. */
    fun backendDrugTemplates(): List<String> = TestBackend.server.stateSnapshot().getAsJsonArray("goodTemplates")
        .map { it as JsonObject }.filter { it["doctorId"].asLong == DOCTOR_ID }.map { it["code"].asString }
}

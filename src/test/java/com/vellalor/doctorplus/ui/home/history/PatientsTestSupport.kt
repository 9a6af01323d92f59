package com.vellalor.doctorplus.ui.home.history

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.testing.TestBackend
import com.google.gson.JsonObject

/** Small helpers of the My patients tests: laying out and reading lists, the backend's groups. */
object PatientsTestSupport {

    const val DOCTOR_ID = 1001L

    /** Lays out [view] at a phone's size, so a RecyclerView binds its rows. */
    fun layOut(view: View) {
        // Without a measure and layout pass a RecyclerView attaches no rows and childCount stays
        // 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    /** The texts of every TextView under [view], depth first. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row of [list] whose texts contain [text]. */
    fun rowWith(list: RecyclerView, text: String): View {
        layOut(list.rootView)
        // This throws if no attached row matches. Rows laid out below 1920 px are not searched.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }
    }

    /** The signed-in doctor's groups in the backend's state, by name. */
    fun backendGroups(): Map<String, Long> = TestBackend.server.stateSnapshot().getAsJsonArray("groups")
        .map { it as JsonObject }
        .filter { it["doctorId"].asLong == DOCTOR_ID }
        .associate { it["groupsName"].asString to it["id"].asLong }
}

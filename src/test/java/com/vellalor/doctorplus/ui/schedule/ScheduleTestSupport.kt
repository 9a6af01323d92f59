package com.vellalor.doctorplus.ui.schedule

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.ui.schedule.bean.ScheduleBean
import com.vellalor.doctorplus.widget.calendar.model.CalendarDate
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate
import java.time.ZoneId

/** Small helpers of the schedule tests: a fresh backend, taps, backend state. */
object ScheduleTestSupport {

    /**
     * This is the seed doctor that signIn uses and that every backend lookup below filters on.
     */
    const val DOCTOR_ID = 1001L

    /** The backend's day (its seed books orders for "+1 09:00" and "+2 14:00"). */
    fun backendDay(plusDays: Long): LocalDate = LocalDate.now(ZoneId.of("Asia/Shanghai")).plusDays(plusDays)

    /**
     * monthValue is 1 to 12, so a March day gives month 3.
     */
    fun calendarDate(day: LocalDate) = CalendarDate(day.year, day.monthValue, day.dayOfMonth)

    /** Restarts the backend stand-in from its seed and signs the seed doctor in. */
    fun freshBackendSignedIn() {
        // The server is read before it is stopped and restarted. An empty block restarts it from
        // its seed, so each test starts from the same data.
        TestBackend.server
        TestBackend.whileStopped { }
        TestBackend.signIn()
    }

    /** A switch tapped by a finger (the screens only act on pressed switches). */
    fun tap(button: CompoundButton) {
        // The press is set only for this click and then cleared. A later programmatic change is
        // therefore not taken as a tap.
        button.isPressed = true
        button.performClick()
        button.isPressed = false
        // This runs the work the click posted to the main thread.
        ShadowLooper.idleMainLooper()
    }

    /** The dialog fragment shown under [tag], once it is up. */
    fun dialogOf(activity: FragmentActivity, tag: String): android.app.Dialog {
        // Showing a DialogFragment commits later. Without idling, findFragmentByTag returns null
        // and the cast throws.
        ShadowLooper.idleMainLooper()
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireDialog()
    }

    /** Lays out [view] at a phone's size, so RecyclerViews bind their rows. */
    fun layOut(view: View) {
        // Without a measured size a RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    /** The row at [position] of [list], after laying the screen out. */
    fun row(list: RecyclerView, position: Int): View {
        layOut(list.rootView)
        // This throws when the row lies outside a 1080×1920 screen.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The views under [view] (itself included) that are [T]. */
    inline fun <reified T : View> viewsOf(view: View): List<T> = allViews(view).filterIsInstance<T>()

    /**
     * Depth first, each parent before its children.
     */
    fun allViews(view: View): List<View> =
        listOf(view) + (if (view is ViewGroup) (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else emptyList())

    /** The time and places of each slot, as "08:00-12:00 1 10" (enabled, places). */
    fun slots(list: List<ScheduleBean>) = list.map { "${it.timeStr} ${it.enable} ${it.num}" }

    /**
     * Each call takes a fresh snapshot, so it reflects the backend as it is now. It throws if the
     * seed lacks the doctor.
     */
    private fun doctor(): JsonObject = TestBackend.server.stateSnapshot().getAsJsonArray("doctors")
        .map { it as JsonObject }.first { it["id"].asLong == DOCTOR_ID }

    /** The seed doctor's service configuration in the backend. */
    fun backendConfig(): JsonObject = doctor().getAsJsonObject("config")

    /** The seed doctor's weekly slots of [weekday] (1 = Monday) in the backend, as "AM 1 10". */
    fun backendNormal(weekday: Int): List<String> = TestBackend.server.stateSnapshot().getAsJsonArray("normalSchedules")
        .map { it as JsonObject }.first { it["doctorId"].asLong == DOCTOR_ID && it["day"].asInt == weekday }
        .getAsJsonArray("list").map { it as JsonObject }.map { "${it["type"].asString} ${it["enable"].asInt} ${it["num"].asInt}" }

    /** The seed doctor's special slots of [day] in the backend, as "AM 1 10", or null when it has none. */
    fun backendSpecial(day: LocalDate): List<String>? = TestBackend.server.stateSnapshot().getAsJsonArray("specialSchedules")
        .map { it as JsonObject }.firstOrNull { it["doctorId"].asLong == DOCTOR_ID && it["date"].asString == day.toString() }
        ?.getAsJsonArray("list")?.map { it as JsonObject }?.map { "${it["type"].asString} ${it["enable"].asInt} ${it["num"].asInt}" }
}

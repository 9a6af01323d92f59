package com.vellalor.doctorplus.ui.prescription

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Small helpers of the prescribing tests: list rows, results between screens. */
object RxTestSupport {

    /** The latest toast's text, or "" when none was shown. */
    fun toast(): String = ShadowToast.getTextOfLatestToast() ?: ""

    /**
     * This walks depth-first, so a row's texts come in view order. Views that are neither TextView
     * nor ViewGroup add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Robolectric does not lay views out by itself. Without measuring and laying out the root, the
     * RecyclerView binds no rows. Only rows that fit in 1080×1920 are bound.
     */
    private fun layOut(view: View) {
        val root = view.rootView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    /** The texts of the rows that [list] shows. */
    fun rowTexts(list: RecyclerView): List<List<String>> {
        layOut(list)
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    /** The row of [list] that shows [text]. */
    fun rowWith(list: RecyclerView, text: String): View {
        layOut(list)
        // The text matches as a substring. first throws NoSuchElementException when no bound row
        // shows it.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { row -> texts(row).any { text in it } }
    }

    /** Starts the screen that [caller] asked for last (for a result), as the system would. */
    fun <A : Activity> startNext(caller: Activity, type: Class<A>): A {
        val intent = shadowOf(caller).peekNextStartedActivityForResult().intent
        // When the caller opened some other screen, this fails and names the screen that was
        // actually started.
        check(intent.component?.className == type.name) { "next screen is ${intent.component}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Hands what [screen] finished with back to [caller], for the screen [caller] started last. */
    fun handBack(caller: Activity, screen: Activity) {
        check(screen.isFinishing) { "${screen.javaClass.simpleName} did not finish" }
        // This takes the start instead of peeking, so a later call sees the screen started after
        // this one.
        val started = shadowOf(caller).nextStartedActivityForResult
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        // This runs what receiveResult posted before the caller's state is read.
        ShadowLooper.idleMainLooper()
    }

    /** The screen that [action] on [screen] starts (not for a result), once it has started it. */
    fun startedBy(screen: Activity, action: () -> Unit): Intent {
        // Older starts are cleared so the wait only sees what action starts.
        shadowOf(screen).clearNextStartedActivities()
        action()
        waitUntil("the next screen") { shadowOf(screen).peekNextStartedActivity() != null }
        return shadowOf(screen).nextStartedActivity
    }

    /** The result that [screen] finished with (RESULT_OK). */
    fun resultOf(screen: Activity): Intent {
        check(screen.isFinishing) { "${screen.javaClass.simpleName} did not finish" }
        check(shadowOf(screen).resultCode == Activity.RESULT_OK)
        return shadowOf(screen).resultIntent
    }
}

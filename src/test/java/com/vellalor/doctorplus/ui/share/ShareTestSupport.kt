package com.vellalor.doctorplus.ui.share

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Small helpers of the sharing tests: rows of lists, results between screens. */
object ShareTestSupport {

    /** Lays out [view]'s window at a phone's size, so lists bind their rows. */
    fun layOut(view: View) {
        // The root is measured rather than the view itself, so every child in the window gets laid
        // out.
        val root = view.rootView
        // The size is exactly 1080 by 1920 pixels. A RecyclerView then has a real height and binds
        // the rows that fit in it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    /**
     * Collects all TextView texts under view, depth first. Any other leaf view adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts of the rows that [list] shows. */
    fun rowTexts(list: RecyclerView): List<List<String>> {
        layOut(list)
        // Only bound child views count. Rows scrolled away or lying below 1920 pixels are not
        // included.
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    /** The row of [list] that shows [text]. */
    fun rowWith(list: RecyclerView, text: String): View {
        layOut(list)
        // Matches on containment, not equality, and returns the first row with any text containing
        // text. Throws NoSuchElementException when no row matches.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { row -> texts(row).any { text in it } }
    }

    /** The page of [activity]'s pager of type [T]. */
    inline fun <reified T : Fragment> page(activity: FragmentActivity): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().first()

    /** Starts the screen that [caller] asked for last, as the system would, with its intent. */
    fun <A : Activity> startNext(caller: Activity, type: Class<A>): A {
        // A peek leaves the request queued, so giveResult can still take it later.
        val intent = shadowOf(caller).peekNextStartedActivityForResult().intent
        // Fails straight away and names the screen that was actually started.
        check(intent.component?.className == type.name) { "next screen is ${intent.component}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Hands [result] (RESULT_OK) back to [caller] for the screen it started last. */
    fun giveResult(caller: Activity, result: Intent?, code: Int = Activity.RESULT_OK) {
        // Takes the request off the queue, so a later call reaches the one after it.
        val started = shadowOf(caller).nextStartedActivityForResult
        shadowOf(caller).receiveResult(started.intent, code, result)
        // Lets the work posted by onActivityResult run before the caller asserts.
        ShadowLooper.idleMainLooper()
    }

    /** The result that [screen] finished with. */
    fun resultOf(screen: Activity): Intent {
        // A screen that has not finished, or finished without RESULT_OK, throws
        // IllegalStateException here.
        check(screen.isFinishing) { "${screen.javaClass.simpleName} did not finish" }
        check(shadowOf(screen).resultCode == Activity.RESULT_OK)
        return shadowOf(screen).resultIntent
    }
}

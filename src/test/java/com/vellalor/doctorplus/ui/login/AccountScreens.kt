package com.vellalor.doctorplus.ui.login

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.vellalor.doctorplus.testing.TestBackend
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * Small helpers for the tests of the start, sign-in and registration screens.
 */
object AccountScreens {
    /**
     * Added to the time part, so two calls in the same microsecond still differ. The time part is
     * below 90,000,000: for example 12,345,678 + 1 gives "13712345679".
     */
    private var phoneSeq = 0

    /** A mobile number that no doctor has yet, different on every call. */
    fun freshMobile(): String = "137%08d".format((System.nanoTime() / 1000 % 90_000_000) + ++phoneSeq)

    /** Idles the main looper until [condition] holds, failing after 15 s. */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) = TestBackend.waitUntil(what, 15, condition)

    /**
     * Sets the text only; nothing is idled.
     */
    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    /**
     * Idles after the click, so the work it posted and any toast are done before the caller
     * asserts.
     */
    fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Waits for the SMS code that the backend stand-in sent to [mobile] (it is new after [before]). */
    fun awaitSmsCode(mobile: String, before: String? = null): String {
        // The code must differ from [before], so one sent earlier is not taken. With no [before],
        // any code will do.
        waitUntil("SMS code for $mobile") { TestBackend.server.lastSmsCode(mobile).let { it != null && it != before } }
        return TestBackend.server.lastSmsCode(mobile)
    }

    /** The activity started next by [activity], failing if there is none. */
    fun nextStarted(activity: Activity): Intent {
        val intent = shadowOf(activity).nextStartedActivity
        assertNotNull("no activity was started", intent)
        return intent
    }

    /** Waits until [activity] starts [screen] and returns its intent (passing over other starts). */
    fun awaitStarted(activity: Activity, screen: Class<*>): Intent {
        var started: Intent? = null
        waitUntil("${screen.simpleName} to start") {
            // Drains started intents until one matches. Those passed over are consumed, not kept
            // for later calls.
            started = generateSequence { shadowOf(activity).nextStartedActivity }
                .firstOrNull { it.component?.className == screen.name }
            started != null
        }
        return started!!
    }

    /** A small real PNG in the app's cache, standing in for a photo the doctor picked. */
    fun photoFile(name: String): File {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "$name.png")
        // A 40×30 bitmap filled with one colour, so the PNG has real content.
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(200, 120, 40))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** The next screen [activity] started for a result, passing over its permission requests. */
    fun nextStartedForResult(activity: Activity): ShadowActivity.IntentForResult =
        generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .first { it.intent.action != "android.content.pm.action.REQUEST_PERMISSIONS" }

    /** Answers the PictureSelector gallery that [activity] opened with the photo at [path]. */
    fun pickPhoto(activity: Activity, path: String) {
        // Permission requests started first are skipped to reach the gallery.
        val request = nextStartedForResult(activity)
        // Both path and realPath are set to the same file.
        val media = LocalMedia().apply { this.path = path; realPath = path }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        ShadowLooper.idleMainLooper()
    }
}

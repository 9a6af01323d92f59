package com.vellalor.doctorplus.host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.network.ApiManager
import com.vellalor.doctorplus.stubs.backend.BackendServer
import com.vellalor.doctorplus.ui.login.LoginRepository
import com.vellalor.doctorplus.ui.login.bean.PostPasswordLoginRequestBean
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration

/**
 * The start: Robolectric as the app's host. It starts the backend stand-in with its seed data,
 * launches the manifest's launcher activity (SplashActivity) under BaseApplication and lets the
 * app route on from screen to screen, tapping only where a screen waits for the doctor (the
 * guide's last page, agreement ticked), and writes a PNG of each screen it reaches to
 * app/target/start/. With -Dstart.signedIn=true the seeded doctor signs in first, so the start
 * goes on with a stored token. It asserts nothing: it is the host's part, not a test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Defaults to target/start under the working directory, or -Dstart.out. It is created up front
     * so that every snapshot can write its file.
     */
    private val out = File(System.getProperty("start.out", "target/start")).apply { mkdirs() }

    @Test
    fun start() {
        // The port comes from -Dstart.port, and 0 when that is unset.
        val server = BackendServer.start(Integer.getInteger("start.port", 0))
        // This is set before signIn and the first screen, since both of them send calls to the
        // server.
        ApiManager.baseUrl = server.baseUrl()
        println("Backend stand-in on ${server.baseUrl()}")
        if (java.lang.Boolean.getBoolean("start.signedIn")) signIn()

        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var step = 1
        // The cap of 10 screens ends a chain of screens that keep opening one another.
        while (intent != null && step <= 10) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<out Activity>
            // setup() takes the screen through create, start and resume, so it is on screen before
            // the first settle.
            val controller: ActivityController<out Activity> = Robolectric.buildActivity(screen, intent).setup()
            val activity = controller.get()
            settle()
            // The step prefix keeps the files in the order reached, for example
            // 01-SplashActivity.png and then 02-….
            snapshot(activity, "%02d-%s".format(step++, screen.simpleName))
            passTheGuide(activity)
            settle()
            // The next screen it opened (a permission request is not a screen).
            intent = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component != null }
        }
        server.stop()
    }

    private fun signIn() {
        val result = LoginRepository().postPasswordLogin(PostPasswordLoginRequestBean("13800000001", "123456", true))
        // A LiveData from the call adapter sends its call only once it is active, so this empty
        // observer is what sends the sign-in.
        result.observeForever { }
        // This waits at most 200 × 50 ms of settling, about 10 s, and stops as soon as data
        // arrives. A sign-in that fails just runs out the wait, and the start goes on without a
        // token.
        repeat(200) { if (result.value?.data != null) return; settle(Duration.ofMillis(50)) }
    }

    /** On a first start the guide waits for the doctor: go to its last page and on from there. */
    private fun passTheGuide(activity: Activity) {
        // Screens without the guide's pager are left as they are.
        val pager = activity.findViewById<ViewPager>(R.id.welcome_viewpager) ?: return
        if (pager.visibility != View.VISIBLE || !pager.isShown) return
        pager.adapter?.let { pager.currentItem = it.count - 1 }
        settle()
        activity.findViewById<View>(R.id.icon_goto)?.performClick()
    }

    /** Lets the main looper and the app's own threads run for a while (network, timers). */
    private fun settle(time: Duration = Duration.ofMillis(1500)) {
        // The loop runs on wall-clock time because the app's own threads, such as network ones,
        // run in real time and not on the looper's clock.
        val end = System.currentTimeMillis() + time.toMillis()
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            // Each pass moves the looper clock 100 ms so that delayed posts come due. 1500 ms of
            // 20 ms sleeps is at most 75 passes, which is up to about 7.5 s of looper time.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    private fun snapshot(activity: Activity, name: String) {
        val view = activity.window.decorView
        // createBitmap throws on a zero width or height, as for a screen that was never laid out,
        // so the size is held at 1 or more.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 is ignored.
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: $name")
    }
}

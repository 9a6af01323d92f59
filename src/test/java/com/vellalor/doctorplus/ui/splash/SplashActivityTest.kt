/*
 * Launches SplashActivity through the manifest's launch intent and follows its two branches. The
 * first branch is the guide with its dots, agreement tick and agreement link. The second is the
 * splash image used once a last-use version is stored. Before each test the stored version and
 * token are cleared. Tests that need a stored version or a session set it themselves before
 * launch(). Screens started by the splash are observed through the AccountScreens helpers.
 */
package com.vellalor.doctorplus.ui.splash

import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseApplication
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.ui.home.HomeActivity
import com.vellalor.doctorplus.ui.login.AccountScreens.awaitStarted
import com.vellalor.doctorplus.ui.login.AccountScreens.nextStarted
import com.vellalor.doctorplus.ui.login.AccountScreens.tap
import com.vellalor.doctorplus.ui.login.AccountScreens.waitUntil
import com.vellalor.doctorplus.ui.login.LoginActivity
import com.vellalor.doctorplus.ui.web.ShowwebActivity
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The start: SplashActivity as the manifest launches it, its guide, agreement and routing. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Before
    fun firstUseSignedOut() {
        // The property is read only for the side effects of reading it; its value is dropped.
        TestBackend.server
        NonCachedSharedPreferencesManager.lastUseVersion = ""
        NonCachedSharedPreferencesManager.token = ""
    }

    /** Starts the app's launcher activity with the launch intent that the manifest gives. */
    private fun launch(): SplashActivity {
        val app = RuntimeEnvironment.getApplication()
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Fails early if the manifest's launcher is no longer SplashActivity.
        assertEquals(SplashActivity::class.java.name, launchIntent.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, launchIntent).setup().get()
    }

    private fun awaitGuide(activity: SplashActivity): ViewPager {
        waitUntil("the guide") { activity.findViewById<RelativeLayout>(R.id.layout_welcome).visibility == View.VISIBLE }
        return activity.findViewById(R.id.welcome_viewpager)
    }

    @Test
    fun firstStartShowsTheServersGuidePagesWithDots() {
        assertTrue(RuntimeEnvironment.getApplication() is BaseApplication)
        val activity = launch()
        val pager = awaitGuide(activity)

        // The guide from the backend has three pages, and there is one dot per page.
        assertEquals(3, pager.adapter!!.count)
        assertEquals(3, activity.findViewById<LinearLayout>(R.id.turningpoint).childCount)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.icon_goto).visibility)
        // The button to go on appears only on the last page, index 2 of 3.
        pager.currentItem = 2
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.icon_goto).visibility)
    }

    @Test
    fun theBundledPagesShowWhenTheGuideCallFails() {
        // The backend is stopped while the guide loads, so the guide call fails and the pager
        // shows four bundled pages.
        val pager = TestBackend.whileStopped { awaitGuide(launch()) }

        assertEquals(4, pager.adapter!!.count)
    }

    @Test
    fun goingOnNeedsTheTickThenStoresTheVersionAndOpensLogin() {
        val activity = launch()
        awaitGuide(activity)

        // One tap leaves the agreement not accepted and going on is refused, while two taps let it
        // through. So the box starts ticked, which the signed-in test relies on by never tapping
        // it.
        tap(activity, R.id.check_flag)
        tap(activity, R.id.icon_goto)
        assertEquals("请同意隐私政策和用户协议", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        // A refused attempt stores no version.
        assertEquals("", NonCachedSharedPreferencesManager.lastUseVersion)

        tap(activity, R.id.check_flag)
        tap(activity, R.id.icon_goto)
        // Passing the guide stores the version, so later launches skip the guide, as laterStarts…
        // shows.
        assertEquals("1.0", NonCachedSharedPreferencesManager.lastUseVersion)
        assertEquals(LoginActivity::class.java.name, nextStarted(activity).component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSignedInDoctorGoesHomeAfterTheGuide() {
        TestBackend.signIn()
        val activity = launch()
        awaitGuide(activity)

        // The tick is left as it starts, and a stored session sends the doctor to HomeActivity
        // instead of login.
        tap(activity, R.id.icon_goto)
        assertEquals(HomeActivity::class.java.name, nextStarted(activity).component!!.className)
    }

    @Test
    fun laterStartsShowTheSplashImageAndOpenLoginAfterASecond() {
        // Setting the version that a passed guide stores makes this launch show the splash image
        // instead of the guide.
        NonCachedSharedPreferencesManager.lastUseVersion = "1.0"
        val started = System.currentTimeMillis()
        val activity = launch()

        // The view model's splash image response is read directly, since the check is on the
        // loaded data.
        waitUntil("the splash image") { activity.mViewModel.splashImageResponse.value?.status == Status.SUCCESS }
        assertTrue(activity.mViewModel.splashImageResponse.value!!.data!!.startPageUrl.endsWith("static/start_page.png"))
        awaitStarted(activity, LoginActivity::class.java)
        // At least 1000 ms pass between launch and the login start, so the splash waits before
        // routing.
        assertTrue(System.currentTimeMillis() - started >= 1000)
        assertTrue(activity.isFinishing)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_welcome).visibility)
    }

    @Test
    fun aLaterStartWithAStoredTokenReachesHomeWithItsThreeTabs() {
        TestBackend.signIn()
        NonCachedSharedPreferencesManager.lastUseVersion = "1.0"

        // awaitStarted returns the started intent, and HomeActivity is built from it to count its
        // tabs.
        val home = Robolectric.buildActivity(HomeActivity::class.java, awaitStarted(launch(), HomeActivity::class.java)).setup().get()
        assertEquals(3, home.findViewById<TabLayout>(R.id.tablayout).tabCount)
    }

    @Test
    fun theAgreementOpensInTheWebPage() {
        val activity = launch()
        awaitGuide(activity)
        tap(activity, R.id.agreement)

        val web = Robolectric.buildActivity(ShowwebActivity::class.java, nextStarted(activity)).setup().get()
        assertEquals("隐私政策和用户协议", web.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("http://docs.example/provision.html", shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        // Opening the agreement keeps the splash activity open, unlike the routes to login and
        // home.
        assertFalse(activity.isFinishing)
    }
}

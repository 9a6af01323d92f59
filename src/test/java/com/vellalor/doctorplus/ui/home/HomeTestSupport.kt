package com.vellalor.doctorplus.ui.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.ui.login.LoginViewModel
import com.vellalor.doctorplus.ui.login.bean.PostPasswordLoginRequestBean
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowLooper

/** Shared steps of the home tests: signing in the seed doctor, waiting, reading the backend. */
object HomeTestSupport {
    const val DOCTOR_ID = 1001L

    /** Signs the seed doctor in through the backend stand-in; the token is stored as the app stores it. */
    fun signIn() {
        TestBackend.server
        val viewModel = LoginViewModel()
        viewModel.passwordLoginRequest.value = PostPasswordLoginRequestBean("13800000001", "123456", true)
        assertEquals(Status.SUCCESS, TestBackend.await(viewModel.postPasswordLoginResponse).status)
        check(NonCachedSharedPreferencesManager.token.isNotEmpty())
    }

    /** Idles the main looper until [condition] holds (answers come from other threads), or fails after 10 s. */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The backend's records of a collection (a copy of its state now). */
    fun records(collection: String): List<JsonObject> =
        TestBackend.server.stateSnapshot().getAsJsonArray(collection).map { it.asJsonObject }

    fun doctor(): JsonObject = records("doctors").first { it.get("id").asLong == DOCTOR_ID }

    /** The row views a RecyclerView shows now. */
    fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }
}

/** A small real PNG file, as the gallery would hand one back. */
fun pngFile(dir: java.io.File, name: String = "cover.png"): java.io.File {
    val image = java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB)
    val file = java.io.File(dir, name)
    javax.imageio.ImageIO.write(image, "png", file)
    return file
}

/** The result intent of PictureSelector's gallery holding the picture at [path]. */
fun galleryResult(path: String): android.content.Intent {
    val media = com.luck.picture.lib.entity.LocalMedia()
    media.path = path
    return android.content.Intent().putParcelableArrayListExtra("extra_result_media", arrayListOf(media))
}

/** Presses the positive button of the YesOrNoDialog/WarnDialog shown under [tag]. */
fun androidx.fragment.app.FragmentActivity.confirmDialog(tag: String) {
    org.robolectric.shadows.ShadowLooper.idleMainLooper()
    val dialog = supportFragmentManager.findFragmentByTag(tag) as androidx.fragment.app.DialogFragment
    dialog.dialog!!.findViewById<android.view.View>(com.vellalor.doctorplus.R.id.positive).performClick()
}

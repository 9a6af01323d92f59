/*
 * Drives SignatureActivity under Robolectric by sending touch events to its signature view and
 * tapping save. A drawn stroke must come back as RESULT_OK with a path to a non-empty file that
 * decodes as an image with a size. After clearing the view, saving must instead show a toast that
 * starts with "生成签名失败", and the screen stays open.
 */
package com.vellalor.doctorplus.ui.register

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.login.AccountScreens.tap
import com.vellalor.doctorplus.ui.login.AccountScreens.waitUntil
import com.vellalor.doctorplus.ui.register.certificate.signature.SignatureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Signing on SignatureActivity's SignatureView and saving the signature as an image. */
@RunWith(RobolectricTestRunner::class)
class SignatureActivityTest {

    /**
     * Dispatches one stroke: down, two moves and up at 10 ms steps. All share the same down time
     * t, so the view sees a single gesture.
     */
    private fun sign(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40f, 60f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120f, 90f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200f, 70f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200f, 70f, 0))
    }

    @Test
    fun theDrawnSignatureIsSavedAsAnImageAndReturned() {
        val activity = Robolectric.buildActivity(SignatureActivity::class.java).setup().visible().get()
        sign(activity.findViewById(R.id.signature_view))
        tap(activity, R.id.save_signature)
        // Saving finishes the activity only after the image has been written, so the test polls
        // isFinishing.
        waitUntil("the signature to be saved") { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val path = shadowOf(activity).resultIntent.getStringExtra(SignatureActivity.KEY_RESULT_PATH)!!
        assertTrue(File(path).length() > 0)
        // inJustDecodeBounds reads only the image's size, which is enough to show that the file is
        // a decodable image.
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, size)
        assertTrue(size.outWidth > 0 && size.outHeight > 0)
    }

    @Test
    fun aClearedSignatureIsNotSaved() {
        val activity = Robolectric.buildActivity(SignatureActivity::class.java).setup().visible().get()
        sign(activity.findViewById(R.id.signature_view))
        // Clearing after drawing leaves nothing to save, so save shows the failure toast and the
        // activity does not finish.
        tap(activity, R.id.layout_clear)
        tap(activity, R.id.save_signature)
        waitUntil("the failure toast") { ShadowToast.getTextOfLatestToast()?.startsWith("生成签名失败") == true }

        assertFalse(activity.isFinishing)
    }
}

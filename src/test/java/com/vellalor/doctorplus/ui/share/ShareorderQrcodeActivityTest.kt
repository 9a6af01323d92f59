/*
 * Starts ShareorderQrcodeActivity with a ShareorderResponseData under KEY_BEAN and checks the two
 * tips built from its doctor name and deadline. It then opens the share panel and saves the card.
 * The success toast names the saved file's path relative to external storage, and the test reads
 * the file back from that path.
 */
package com.vellalor.doctorplus.ui.share

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.testing.TestBackend
import com.vellalor.doctorplus.testing.TestBackend.waitUntil
import com.vellalor.doctorplus.ui.share.bean.ShareorderResponseData
import com.vellalor.doctorplus.ui.share.qrcode.ShareorderQrcodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

/** ShareorderQrcodeActivity: the order's card, saved to the phone's pictures. */
@RunWith(RobolectricTestRunner::class)
class ShareorderQrcodeActivityTest {

    @Test
    fun cardIsShownAndSavedToPictures() {
        val order = ShareorderResponseData("2030-01-04 10:00:00", "李明", "http://127.0.0.1:1/h5/rx/share.html?prescriptionId=1")
        val intent = Intent(RuntimeEnvironment.getApplication(), ShareorderQrcodeActivity::class.java).putExtra(ShareorderQrcodeActivity.KEY_BEAN, order)
        val activity = Robolectric.buildActivity(ShareorderQrcodeActivity::class.java, intent).setup().get()
        // The doctor name from the bean is placed into the tip sentence.
        assertEquals("李明医师为您开具了处方，请领取", activity.findViewById<TextView>(R.id.doctor_name_tip).text.toString())
        assertEquals("有效截止：2030-01-04 10:00:00", activity.findViewById<TextView>(R.id.deadline_tip).text.toString())

        activity.findViewById<View>(R.id.share_button).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_share).visibility)
        // Lays out the window at 1080 by 1920 before the save, so its views have a size when the
        // save is asked for.
        ShareTestSupport.layOut(activity.findViewById(R.id.layout_save))
        activity.findViewById<View>(R.id.tv_download_to_phone).performClick()

        // Waits until the latest toast starts with the success prefix, because the save finishes
        // after the click.
        waitUntil("the saved toast") { ShadowToast.getTextOfLatestToast()?.startsWith("保存图片成功到") == true }
        // Everything after the prefix is joined to the external storage directory to find the
        // file; a non-empty file shows the image was written.
        val saved = File(Environment.getExternalStorageDirectory(), ShadowToast.getTextOfLatestToast().removePrefix("保存图片成功到"))
        assertTrue(saved.length() > 0)
    }
}

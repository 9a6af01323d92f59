package com.vellalor.doctorplus.ui.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.vellalor.doctorplus.testing.TestBackend

/** Shared steps of the home tests: reading the backend, list rows, dialogs. */
object HomeTestSupport {
    /**
     * The id of the doctor whose records the home tests read.
     */
    const val DOCTOR_ID = 1001L

    /** The backend's records of a collection (a copy of its state now). */
    fun records(collection: String): List<JsonObject> =
        TestBackend.server.stateSnapshot().getAsJsonArray(collection).map { it.asJsonObject }

    /**
     * This throws NoSuchElementException if the backend holds no doctor with DOCTOR_ID.
     */
    fun doctor(): JsonObject = records("doctors").first { it.get("id").asLong == DOCTOR_ID }

    /** The row views a RecyclerView shows now. */
    fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }
}

/** A small real PNG file, as the gallery would hand one back. */
fun pngFile(dir: java.io.File, name: String = "cover.png"): java.io.File {
    // A blank 40×30 RGB image. ImageIO writes real PNG bytes, so image decoders accept the file.
    val image = java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB)
    val file = java.io.File(dir, name)
    javax.imageio.ImageIO.write(image, "png", file)
    return file
}

/** The result intent of PictureSelector's gallery holding the picture at [path]. */
fun galleryResult(path: String): android.content.Intent {
    val media = com.luck.picture.lib.entity.LocalMedia()
    media.path = path
    // A one-item list under "extra_result_media", the extra the gallery's result is read from.
    return android.content.Intent().putParcelableArrayListExtra("extra_result_media", arrayListOf(media))
}

/** Presses the positive button of the YesOrNoDialog/WarnDialog shown under [tag]. */
fun androidx.fragment.app.FragmentActivity.confirmDialog(tag: String) {
    // Idling commits the dialog's show transaction first. Otherwise findFragmentByTag returns null
    // and the cast fails.
    org.robolectric.shadows.ShadowLooper.idleMainLooper()
    val dialog = supportFragmentManager.findFragmentByTag(tag) as androidx.fragment.app.DialogFragment
    dialog.dialog!!.findViewById<android.view.View>(com.vellalor.doctorplus.R.id.positive).performClick()
}

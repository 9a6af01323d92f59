package com.vellalor.doctorplus.widget.tencentim.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream

/**
 * Bitmap helpers for sharing pictures: reading one from a file, and shrinking one until it fits
 * what WeChat accepts in a message.
 */
object ImageUtil {

    /** WeChat refuses image data above about 10 MB; a shared card stays well below it. */
    private const val MAX_BYTES = 1024 * 1024

    /**
     * A copy of [image] whose JPEG form is at most 1 MB: the quality steps down first, then the
     * size halves, until it fits.
     */
    fun compressImage(image: Bitmap): Bitmap {
        var bitmap = image
        var quality = 100
        var bytes = jpegBytes(bitmap, quality)
        while (bytes.size > MAX_BYTES) {
            // Quality drops 100, 90 … 40 first. Only then is the size halved, so 4000×3000 becomes
            // 2000×1500 at quality 40.
            if (quality > 40) {
                quality -= 10
            } else if (bitmap.width > 1 && bitmap.height > 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width / 2, bitmap.height / 2, true)
            } else {
                break
            }
            bytes = jpegBytes(bitmap, quality)
        }
        // The returned bitmap is decoded from the final JPEG, so it carries that compression. If
        // decoding fails, the last bitmap is returned uncompressed.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: bitmap
    }

    /** The picture in the file at [path], or null when it can't be read. */
    fun getBitmapFormPath(path: String): Bitmap? = BitmapFactory.decodeFile(path)

    private fun jpegBytes(bitmap: Bitmap, quality: Int): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        return out.toByteArray()
    }
}

package com.vellalor.doctorplus.util.compress

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import com.vellalor.doctorplus.base.BaseApplication
import com.vellalor.doctorplus.util.compress.listener.OnCompressListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Shrinks picked photos before upload: each image is scaled down to at most [MAX_SIDE] pixels on
 * its longer side, turned upright, and written as a JPEG of at most about [MAX_SIZE_KB] KB into
 * the app's cache. The work runs off the main thread; the result comes back on it.
 */
class CompressImageManager private constructor() {

    companion object {
        /** The longer side of a compressed image, in pixels. */
        private const val MAX_SIDE = 1280

        /** The size a compressed file should stay under, in KB. */
        private const val MAX_SIZE_KB = 300

        /** The first JPEG quality tried, and the lowest one tried before giving up shrinking. */
        private const val START_QUALITY = 90
        private const val MIN_QUALITY = 40
        private const val QUALITY_STEP = 10

        private const val CACHE_FOLDER = "compress"

        fun createCompressImageManager(): CompressImageManager = CompressImageManager()
    }

    /**
     * Told once when every image of a [startCompressImage] call is done, or on the first failure.
     */
    interface CompressImageObserver {
        /** The compressed files, in the order of the paths given. */
        fun onSuccess(compressFiles: MutableList<UploadFileBean>)

        fun onError(e: Throwable)
    }

    /**
     * Compresses the images at [paths] one after another and reports to [observer] on the main
     * thread. The work is added to [compositeDisposable], so disposing it (as a screen does when
     * it is destroyed) stops the work and the callback; with no container (the screen is already
     * gone) nothing is started.
     */
    fun startCompressImage(
        paths: List<String>,
        compositeDisposable: CompositeDisposable?,
        observer: CompressImageObserver
    ) {
        val container = compositeDisposable ?: return
        // The paths are copied, so changing the caller's list afterwards has no effect. concatMap
        // compresses one image at a time and keeps the results in path order.
        val disposable = Observable.fromIterable(paths.toList())
            .concatMap { path -> compressObservable(path) }
            .map { UploadFileBean(it.absolutePath) }
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ files -> observer.onSuccess(files) }, { e -> observer.onError(e) })
        container.add(disposable)
    }

    /** One image's compression as an Observable of its result file. */
    private fun compressObservable(path: String): Observable<File> = Observable.create { emitter ->
        compress(path, object : OnCompressListener {
            override fun onStart() {}

            override fun onSuccess(file: File) {
                // Exactly one file per path, then completion, which lets concatMap move on to the
                // next path.
                emitter.onNext(file)
                emitter.onComplete()
            }

            override fun onError(e: Throwable) {
                // Unlike onError, tryOnError does not pass the error to RxJava's global handler
                // when the stream has already been disposed.
                emitter.tryOnError(e)
            }
        })
    }

    /**
     * Compresses the image at [path] on the calling thread, reporting to [listener]: onStart
     * first, then onSuccess with the new file or onError.
     */
    private fun compress(path: String, listener: OnCompressListener) {
        listener.onStart()
        try {
            listener.onSuccess(compressToFile(path))
        } catch (e: Exception) {
            listener.onError(e)
        } catch (e: OutOfMemoryError) {
            listener.onError(e)
        }
    }

    private fun compressToFile(path: String): File {
        val source = File(path)
        // A missing file fails this image and, through toList, the whole call.
        if (!source.isFile) throw FileNotFoundException("图片不存在: $path")

        // Read the size first, then decode at the smallest power-of-two step that still keeps the
        // longer side at or above MAX_SIDE.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds, only outWidth and outHeight are filled and no pixels are
        // loaded.
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("无法读取图片: $path")
        var sampleSize = 1
        // Example: for a 4000-pixel side, 4000 / 2 = 2000 passes and 4000 / 4 = 1000 stops the
        // loop, giving 2. About 2000 pixels are decoded, and scaleAndRotate brings that down to
        // 1280.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2
        }
        val decoded = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply {
            inSampleSize = sampleSize
        }) ?: throw IOException("无法读取图片: $path")

        // The rotation goes into the pixels because the JPEG written below carries no EXIF
        // orientation.
        val bitmap = scaleAndRotate(decoded, readRotation(path))

        // Lower the quality step by step until the JPEG fits, stopping at MIN_QUALITY.
        val stream = ByteArrayOutputStream()
        var quality = START_QUALITY
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        // Example: a 500 KB result at 90 is retried at 80, 70, 60, 50 and 40, then kept even if
        // still over 300 KB. Sizes are whole KB rounded down, so up to 308,223 bytes passes.
        while (stream.size() / 1024 > MAX_SIZE_KB && quality - QUALITY_STEP >= MIN_QUALITY) {
            quality -= QUALITY_STEP
            stream.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        }
        // The bitmap is not needed once its bytes are in the stream. Recycling frees its pixels
        // before the file write.
        bitmap.recycle()

        // The millisecond time plus nanoTime keeps names distinct when several images finish
        // within the same millisecond.
        val target = File(cacheFolder(), "compress_${System.currentTimeMillis()}_${System.nanoTime()}.jpg")
        FileOutputStream(target).use { it.write(stream.toByteArray()) }
        return target
    }

    /** The clockwise rotation the photo's EXIF data asks for, in degrees. */
    private fun readRotation(path: String): Int = try {
        // A file without EXIF data, or one that cannot be read, counts as upright.
        when (ExifInterface(path).getAttributeInt(
            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
        )) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: IOException) {
        0
    }

    /**
     * Scales [bitmap] so its longer side is at most [MAX_SIDE] and rotates it by [degrees]; the
     * input is recycled when a new bitmap is made.
     */
    private fun scaleAndRotate(bitmap: Bitmap, degrees: Int): Bitmap {
        val longer = maxOf(bitmap.width, bitmap.height)
        val scale = if (longer > MAX_SIDE) MAX_SIDE.toFloat() / longer else 1f
        // With nothing to change, the same bitmap is returned and is not recycled.
        if (scale == 1f && degrees == 0) return bitmap
        val matrix = Matrix().apply {
            postScale(scale, scale)
            postRotate(degrees.toFloat())
        }
        // A filter of true smooths the downscaled pixels.
        val result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // createBitmap can return the input itself when the matrix changes nothing. Recycling it
        // then would destroy the result.
        if (result !== bitmap) bitmap.recycle()
        return result
    }

    private fun cacheFolder(): File {
        val context = BaseApplication.instance
        // The files go under the app's cache, so they need no storage permission and are removed
        // with that cache.
        val dir = File(context.externalCacheDir ?: context.cacheDir, CACHE_FOLDER)
        if (!dir.exists()) dir.mkdirs()
        return dir
    }
}

package com.vellalor.doctorplus.ui.register.certificate.signature

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * A white pad the doctor signs on with a finger: each stroke is drawn in black and kept in a
 * bitmap of the view's size, which [save] writes to a PNG file and [clear] wipes.
 */
class SignatureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 10f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /** The stroke being drawn; it goes into [cacheBitmap] when the finger lifts. */
    private val path = Path()
    private var lastX = 0f
    private var lastY = 0f

    private var cacheBitmap: Bitmap? = null
    private var cacheCanvas: Canvas? = null

    /** The area the strokes cover, empty while nothing is drawn. */
    private val drawnBounds = RectF()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Bitmap.createBitmap throws on a zero size, which a view can have before layout.
        if (w <= 0 || h <= 0) return
        // ARGB_8888 takes 4 bytes per pixel. For example, 1080 x 600 is about 2.6 MB.
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        // What was signed before the size changed is kept in the new bitmap's corner.
        cacheBitmap?.let { Canvas(bitmap).drawBitmap(it, 0f, 0f, null) }
        cacheBitmap = bitmap
        // The canvas must be rebuilt so that strokes land in the new bitmap, not the old one.
        cacheCanvas = Canvas(bitmap)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                path.reset()
                path.moveTo(x, y)
                // A tap leaves a dot.
                path.lineTo(x, y)
                lastX = x
                lastY = y
                addBounds(x, y)
            }
            MotionEvent.ACTION_MOVE -> {
                // The previous touch is the control point and the midpoint is the end point. For
                // example, last (0,0) and now (10,20) end the curve at (5,10).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
                lastX = x
                lastY = y
                addBounds(x, y)
            }
            MotionEvent.ACTION_UP -> {
                // Closes the gap between the last midpoint and where the finger lifted.
                path.lineTo(x, y)
                addBounds(x, y)
                // Until then the stroke lives only in path. If the view has no size yet, the
                // stroke is dropped.
                cacheCanvas?.drawPath(path, paint)
                path.reset()
            }
            else -> return false
        }
        invalidate()
        return true
    }

    private fun addBounds(x: Float, y: Float) {
        // Pads by half the stroke width. The 10f width gives 5 px on each side of the touch point.
        val r = paint.strokeWidth / 2
        if (drawnBounds.isEmpty) {
            drawnBounds.set(x - r, y - r, x + r, y + r)
        } else {
            drawnBounds.union(x - r, y - r, x + r, y + r)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        cacheBitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        canvas.drawPath(path, paint)
    }

    /** Wipes the signature. */
    fun clear() {
        // The bitmap is filled white, not transparent, so saved PNGs always have a white
        // background.
        cacheBitmap?.eraseColor(Color.WHITE)
        path.reset()
        // An empty bounds makes save refuse until something is signed again.
        drawnBounds.setEmpty()
        invalidate()
    }

    /**
     * Writes the signature as a PNG to [path]. With [clearBlank] the image is cut down to the
     * signed area with [blank] pixels of white around it. Fails with an IOException when nothing
     * has been signed or the file cannot be written.
     */
    @Throws(IOException::class)
    fun save(path: String, clearBlank: Boolean, blank: Int) {
        val bitmap = cacheBitmap
        if (bitmap == null || drawnBounds.isEmpty) throw IOException("请先签名")
        var out = bitmap
        if (clearBlank) {
            // toInt truncates, then the edge is clamped to the bitmap. For example, left 100.7
            // with blank 20 gives 80.
            val left = maxOf(0, drawnBounds.left.toInt() - blank)
            val top = maxOf(0, drawnBounds.top.toInt() - blank)
            val right = minOf(bitmap.width, drawnBounds.right.toInt() + blank)
            val bottom = minOf(bitmap.height, drawnBounds.bottom.toInt() + blank)
            // If the clamped area is empty, the full bitmap is saved instead.
            if (right > left && bottom > top) {
                out = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top)
            }
        }
        val file = File(path)
        // Creates any missing parent folders before the file is opened.
        file.parentFile?.mkdirs()
        FileOutputStream(file).use {
            // PNG is lossless, so the quality of 100 does not matter. use closes the stream even
            // when this throws.
            if (!out!!.compress(Bitmap.CompressFormat.PNG, 100, it)) throw IOException("保存签名失败")
        }
    }
}

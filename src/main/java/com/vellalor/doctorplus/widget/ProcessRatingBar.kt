/*
 * Draws five filled star paths in a row, the first selectedNumber in one colour and the rest in
 * another. setSelectedNumber clamps the value and asks for a redraw, onMeasure asks for
 * default-sized stars, and onDraw recomputes the star size from the real size and refills the
 * shared starPath for each star.
 */
package com.vellalor.doctorplus.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.vellalor.doctorplus.R
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * A read-only score shown as a row of five stars, the first [setSelectedNumber] of them lit.
 * The stars fit the view's height; with wrap_content they take a default size.
 */
class ProcessRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        /**
         * buildStar also uses this count: it makes twice as many vertices, alternating tips and
         * notches.
         */
        private const val STAR_COUNT = 5
    }

    private val defaultStarSize = resources.getDimensionPixelSize(R.dimen.widget_rating_star_size)
    private val starSpacing = resources.getDimensionPixelSize(R.dimen.widget_rating_star_spacing)
    private val selectedColor = ContextCompat.getColor(context, R.color.widget_rating_selected)
    private val normalColor = ContextCompat.getColor(context, R.color.widget_rating_normal)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    /**
     * Reused for every star on every frame, so onDraw allocates no Path.
     */
    private val starPath = Path()

    private var selectedNumber = 0

    /**
     * Lights the first [number] stars; values below 0 or above 5 are held to that range.
     */
    fun setSelectedNumber(number: Int) {
        val value = number.coerceIn(0, STAR_COUNT)
        // For example, 7 becomes 5 and -1 becomes 0; an unchanged value skips the redraw.
        if (value != selectedNumber) {
            selectedNumber = value
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With 20px stars and 4px spacing the wanted width is 5*20 + 4*4 = 116 plus the horizontal
        // padding.
        val wantedWidth = paddingLeft + paddingRight +
                defaultStarSize * STAR_COUNT + starSpacing * (STAR_COUNT - 1)
        val wantedHeight = paddingTop + paddingBottom + defaultStarSize
        setMeasuredDimension(
            resolveSize(wantedWidth, widthMeasureSpec),
            resolveSize(wantedHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        // The smaller of the content height and each star's share of the width after spacing:
        // width 200, spacing 10 and height 50 give (200-40)/5 = 32, so the stars shrink to fit the
        // width.
        val size = min(
            contentHeight.toFloat(),
            (contentWidth - starSpacing * (STAR_COUNT - 1)).toFloat() / STAR_COUNT
        )
        if (size <= 0f) return
        val centerY = paddingTop + contentHeight / 2f
        for (i in 0 until STAR_COUNT) {
            // Stars are packed from the left padding, so any extra width stays empty on the right.
            val centerX = paddingLeft + i * (size + starSpacing) + size / 2f
            paint.color = if (i < selectedNumber) selectedColor else normalColor
            buildStar(centerX, centerY, size / 2f)
            canvas.drawPath(starPath, paint)
        }
    }

    /** A five-pointed star, point up, within a circle of [radius] around the centre. */
    private fun buildStar(centerX: Float, centerY: Float, radius: Float) {
        starPath.reset()
        // The inner notches sit at 0.4 of the tip radius, which sets how deep the star's points
        // are.
        val innerRadius = radius * 0.4f
        for (point in 0 until STAR_COUNT * 2) {
            val r = if (point % 2 == 0) radius else innerRadius
            // Starts at -90 degrees, straight up because canvas y grows downward, and steps 36
            // degrees, so the 10 vertices go once around the circle.
            val angle = Math.toRadians(-90.0 + point * 36.0)
            val x = centerX + (r * cos(angle)).toFloat()
            val y = centerY + (r * sin(angle)).toFloat()
            if (point == 0) starPath.moveTo(x, y) else starPath.lineTo(x, y)
        }
        starPath.close()
    }
}

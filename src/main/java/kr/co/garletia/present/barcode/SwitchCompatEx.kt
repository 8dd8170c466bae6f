/*
 * A switch widget that swaps the stock track and thumb for rounded GradientDrawables and paints
 * text labels on them. The track splits its bounds into left and right halves and centers textOff
 * and textOn in each. The thumb, sized to half the view width in onSizeChanged, shows the label
 * for the current checked state. Both drawables are inner classes so they can read the switch's
 * paints and texts, and both use the drawLabel extension to center text in a rectangle.
 * onSizeChanged casts both drawables to GradientDrawable, so they must stay the types set in init.
 */
package kr.co.garletia.present.barcode

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.SwitchCompat

class SwitchCompatEx : SwitchCompat {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private val trackLabelPaint: Paint = Paint().apply {
        isAntiAlias = true
        textSize = trackTextSize
        color = trackLabelColor
    }

    private val thumbLabelPaint: Paint = Paint().apply {
        isAntiAlias = true
        textSize = thumbTextSize
        color = thumbLabelColor
    }

    init {
        // Clears the default background so only the custom track is drawn behind the thumb.
        background = null

        trackDrawable = TrackDrawable()
        thumbDrawable = ThumbDrawable()
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)

        (trackDrawable as GradientDrawable).setSize(width, height)
        (thumbDrawable as GradientDrawable).setSize(width / 2, height)    // Thumb drawable is shown in half size
    }

    /**
     * Picked on every draw, so the thumb label follows isChecked; a null text here makes drawLabel
     * draw nothing.
     */
    private fun getThumbLabel() = if (isChecked) textOn else textOff


    inner class TrackDrawable : GradientDrawable() {
        private val trackOffBounds = Rect()
        private val trackOnBounds = Rect()

        init {
            setColor(trackColor)
            setStroke(strokeWidth, strokeColor)
        }

        override fun draw(canvas: Canvas) {
            super.draw(canvas)

            canvas.drawLabel(trackOffBounds, trackLabelPaint, textOff)
            canvas.drawLabel(trackOnBounds, trackLabelPaint, textOn)
        }

        override fun onBoundsChange(bounds: Rect) {
            super.onBoundsChange(bounds)

            // Half the height as the radius gives fully round ends.
            setCornerRadius(bounds.height() / 2.0f)

            trackOffBounds.set(bounds)
            // Halving right gives the left half only when bounds.left is 0, e.g. (0,0,200,60)
            // becomes (0,0,100,60).
            trackOffBounds.right /= 2

            trackOnBounds.set(trackOffBounds)
            // Shifts the left half by its width, e.g. (0,0,100,60) becomes (100,0,200,60).
            trackOnBounds.offset(trackOffBounds.right, 0)
        }
    }

    inner class ThumbDrawable : GradientDrawable() {
        private val thumbBounds = Rect()

        init {
            setColor(thumbColor)
        }

        override fun draw(canvas: Canvas) {
            super.draw(canvas)

            canvas.drawLabel(thumbBounds, thumbLabelPaint, getThumbLabel())
        }

        override fun onBoundsChange(bounds: Rect) {
            super.onBoundsChange(bounds)

            setCornerRadius(bounds.height() / 2.0f)

            // Kept so draw can center the label in the thumb's current bounds.
            thumbBounds.set(bounds)
        }
    }

    companion object {
        /**
         * 2dp converted to pixels with the system display metrics, then truncated to whole pixels.
         */
        val strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics).toInt()
        val strokeColor = 0xFF00A1FF.toInt()

        val trackColor = 0xFFFFFFFF.toInt()
        // Alpha is 0, so the track labels are drawn fully transparent
        val trackLabelColor = 0xFFFFFF.toInt()
        /**
         * Given in sp, so the size scales with the system font setting.
         */
        val trackTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, Resources.getSystem().displayMetrics)

        val thumbColor = 0xFF00A1FF.toInt()
        val thumbLabelColor = 0xFFFFFFFF.toInt()
        val thumbTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, Resources.getSystem().displayMetrics)

        /**
         * Builds a box as wide as the text and as tall as descent minus ascent, centers it in
         * bounds, then moves down by -ascent to reach the baseline; e.g. ascent -13, descent 4 and
         * centerY 30 give top 21.5 and baseline 34.5.
         */
        private fun Canvas.drawLabel(
            bounds: Rect,
            paint: Paint,
            text: CharSequence?,
        ) {
            if (text == null) {
                return
            }

            val textBounds = RectF()

            textBounds.right = paint.measureText(text, 0, text.length)
            textBounds.bottom = paint.descent() - paint.ascent()
            textBounds.offset(bounds.centerX() - textBounds.centerX(), bounds.centerY() - textBounds.centerY() - paint.ascent())
            drawText(text.toString(), textBounds.left, textBounds.top, paint)
        }
    }
}

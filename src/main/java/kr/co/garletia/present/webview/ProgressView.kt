/*
 * Shows an image that rotates in discrete steps. The XML constructors load the progress animation
 * with 12 steps over 1000 ms and start it at once, while the plain constructor leaves the image
 * still until setAnimation is called.
 */
package kr.co.garletia.present.webview

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator

import androidx.appcompat.widget.AppCompatImageView

import app.res.AnimRes
import app.res.StyleableRes

import kotlin.math.floor

class ProgressView : AppCompatImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setAnimation(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        setAnimation(attrs)
    }

    private fun setAnimation(attrs: AttributeSet?) {
        // The styled attributes are obtained and then recycled unread, so XML values never change
        // the 12 and 1000 defaults.
        val a = context.obtainStyledAttributes(attrs, StyleableRes.ProgressView)
        a.recycle()
        setAnimation(12, 1000)
    }

    /**
     * With cycles 12 and input 0.49, floor(5.88)/12 gives 5/12, so the animation holds at 5/12 of
     * its progress.
     */
    fun setAnimation(cycles: Int, duration: Int) {
        val fullRotation = AnimationUtils.loadAnimation(context, AnimRes.progress_animation)
        fullRotation.duration = duration.toLong()
        // Steps the rotation in discrete increments instead of turning smoothly.
        fullRotation.interpolator = Interpolator { x -> floor(cycles * x) / cycles }
        startAnimation(fullRotation)
    }
}

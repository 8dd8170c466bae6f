/*
 * An image view that downloads a picture from a URL and shows a small animated placeholder while
 * the download runs. setImageURL cancels any earlier download, shrinks the view to 20 percent,
 * shows load_image and starts a stepped animation. When the download callback delivers bytes that
 * decode to a bitmap, it restores full scale and FIT_XY and shows the bitmap. Whatever the
 * outcome, the callback stops the animation and drops the task handle.
 */
package kr.co.garletia.present.beacon

import android.content.Context
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.util.AttributeSet
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import androidx.appcompat.widget.AppCompatImageView
import app.res.AnimRes
import app.res.DrawableRes
import kotlin.math.floor
import kr.co.garletia.domain.utils.Utility

/**
 * Description : 이미지 로딩 클래스
 * 실행 로직 : 인터넷 영상 처리
 * 전제 조건 : http 방식의 인터넷 영상 표시
 * 제한 사항 : 없음
 */
class InternetImageView : AppCompatImageView {
    /**
     * Handle of the running download. cancelTask and the download callback both set it to null, so
     * a non-null value means a download may still be in progress.
     */
    private var task: AsyncTask<*, *, *>? = null
    private var originalScaleType = ScaleType.FIT_XY
    /**
     * Rounds an animation fraction down to steps of 1/decimals. With decimals 12, an input of 0.37
     * gives 4.44, which floors to 4, so the output is 4/12 ≈ 0.333 and the animation jumps instead
     * of gliding.
     */
    private fun truncate(decimals: Int, value: Float): Float {
        var value = value
        value *= decimals.toFloat()
        value = floor(value.toDouble()).toFloat()
        value /= decimals
        return value
    }

    /**
     * Cancels a pending download when the object is finalized.
     */
    fun finalize() {
        cancelTask()
    }

    fun cancelTask() {
        if (task != null && task != null && !(task!!.isCancelled)) {
            if (task != null) {
                task!!.cancel(true)
            }
            task = null
        }
    }

    fun setAnimation(repeat: Int, duration: Int) {
        val animation =
            AnimationUtils.loadAnimation(context, AnimRes.progress_animation)
        animation.duration = duration.toLong()
        animation.interpolator =
            Interpolator { input -> this.truncate(repeat, input) }
        this.startAnimation(animation)
    }

    fun setImageURL(url: String?) {
        cancelTask()
        originalScaleType = scaleType
        scaleType = ScaleType.FIT_CENTER
        scaleX = 0.2f
        scaleY = 0.2f
        setImageResource(DrawableRes.load_image)
        // 12 steps over 1000 ms, so the placeholder advances about every 83 ms.
        setAnimation(12, 1000)
        task = if (url != null) {
            Utility.downloadImage(
                url
            ) { value ->

                if (value != null && value is ByteArray) {
                    val bm = BitmapFactory.decodeByteArray(value, 0, value.size)
                    if (bm != null) {
                        scaleX = 1f
                        scaleY = 1f
                        scaleType = ScaleType.FIT_XY
                        setImageBitmap(bm)
                    }
                }
                clearAnimation()
                task = null
            }
        } else {
            // With nothing to download the placeholder stops as after a failed download.
            clearAnimation()
            null
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : super(context)
}

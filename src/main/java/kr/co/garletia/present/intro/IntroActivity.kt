package kr.co.garletia.present.intro

import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlin.jvm.internal.FunctionAdapter
import app.auth.ContractRes
import sb.a_2

class IntroActivity : BaseIntroActivity() {

    private lateinit var mImageView: ImageView

    /**
     * Empty listener used where a click callback is required but the network error dialog needs no
     * action.
     */
    class NetworkErrorDialogListener : DialogInterface.OnClickListener, Function2<DialogInterface, Int, Unit> {
        override fun invoke(p1: DialogInterface, p2: Int) {
        }

        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    /**
     * Empty listener for the auth error dialog, usable both as a DialogInterface listener and as a
     * Kotlin function.
     */
    class AuthErrorDialogListener : DialogInterface.OnClickListener, Function2<DialogInterface, Int, Unit> {
        override fun invoke(p1: DialogInterface, p2: Int) {
        }

        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    /**
     * Shows the activity's fallback image when mImage fails to load and hides it once mImage is
     * ready.
     */
    class AppSettingsListener(private val activity: IntroActivity, private val mImage: ImageView) :
        RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            activity.mImageView.visibility = View.VISIBLE
            mImage.visibility = View.GONE
            // Returning false lets Glide continue its normal failure handling for the target.
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            activity.mImageView.visibility = View.GONE
            return false
        }
    }

    /**
     * Wraps a lambda as an Observer; equality and hash go through the wrapped function so two
     * wrappers of the same lambda count as the same observer.
     */
    class ObserverCallback(private val function: (Any?) -> Unit) : Observer<Any?>,
        FunctionAdapter {
        override fun onChanged(o: Any?) {
            function.invoke(o)
        }

        override fun equals(other: Any?): Boolean {
            if (other is Observer<*> && other is FunctionAdapter) return getFunctionDelegate() == other.functionDelegate
            return false
        }

        override fun hashCode(): Int {
            return getFunctionDelegate().hashCode()
        }

        override fun getFunctionDelegate(): Function<*> {
            return function
        }
    }

    class UserInfoTypeToken : a_2<ContractRes?>()

    class UserInfoTypeToken2 : a_2<ContractRes?>()
}

/*
 * Shows a web page in a full-screen dialog fragment. showUrl stores the URL, then onCreateDialog
 * inflates the layout, makes this fragment the web view's page listener, loads the URL and sets
 * visibility, background and back-key handling from the bits in flags. The nested WebViewDialog
 * first offers each back press to the web handler and dismisses only when the handler declines and
 * isDismissOnBack is true. A dismissal notifies dismissListener, and detaching the fragment
 * releases the web view.
 */
package app.webview.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.res.IdRes
import app.res.LayoutRes
import app.res.StyleRes
import kr.co.garletia.present.webview.HybridWebView
import callback.ResultCallback

class PopupFragment : AppCompatDialogFragment(), HybridWebView.PageEventListener {
    var webView: HybridWebView? = null
        private set

    private lateinit var mPageUrl: String
    /**
     * Open the popup through this method rather than show, because mPageUrl is lateinit and
     * onCreateDialog reads it. With a null manager the URL is stored but nothing is shown.
     */
    fun showUrl(fragmentManager: FragmentManager?, tag: String?, pageUrl: String) {
        this.mPageUrl = pageUrl
        fragmentManager?.let {
            super.show(fragmentManager, tag)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = activity?.layoutInflater?.inflate(
            LayoutRes.fragment_webview_dialog, null
        )

        // The listener and parent are set before loadUrl so that events from this first load can
        // reach this fragment.
        val webView = (dialogView?.findViewById<View>(IdRes.dialog_webview) as HybridWebView).apply {
            setWebviewListener(this@PopupFragment)
            setParentFragment(this@PopupFragment)
            loadUrl(mPageUrl)
        }
        this.webView = webView

        val activity = requireActivity()
        val webDialog = WebViewDialog(webView, this, activity)
        webDialog.setContentView(dialogView!!)

        // 0x01: page stays hidden until the listener reveals it, 0x02: transparent page,
        // 0x04: the back key is consumed by the dialog
        if (flags and 0x01 != 0) {
            webView.visibility = View.INVISIBLE
            dialogView.background = ColorDrawable(0)
            webDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        } else if(flags and 0x02 != 0) {
            webView.setBackgroundColor(0)
            dialogView.background = ColorDrawable(0)
            webDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }

        // isBackKey ignores the event's action, so both the down and up events are consumed. That
        // also skips the web-handler routing in WebViewDialog.onBackPressed.
        if(flags and 0x04 != 0) {
            webDialog.setOnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent? ->
                isBackKey(dialog, keyCode, event)
            }
        }


        return webDialog
    }

    override fun onPageLoadingStarted(view: HybridWebView?, url: kotlin.String?) {
    }

    override fun onPageLoadingEnded(
        view: HybridWebView?,
        url: String?,
        errorCode: Int,
        description: String?
    ) {
        // Only with flag 0x01 does an error (a non-zero code) make the hidden page visible, so it
        // does not stay invisible after a failed load.
        if (errorCode != 0 && flags and 0x01 != 0){
            if(view != null) {
                view.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Read in onCreateDialog, so set it before the dialog is created; onPageLoadingEnded also
     * reads it.
     */
    var flags: Int = 0
    /**
     * Read on every back press, so changing it takes effect at once.
     */
    var isDismissOnBack: Boolean = true
    var mTag: Any? = null

    private class WebViewDialog(
        private val webView: HybridWebView,
        private val popup: PopupFragment,
        activity: FragmentActivity
    ) : Dialog(activity, android.R.style.Theme_NoTitleBar) {
        /**
         * The result callback is an anonymous object, where super would mean ResultCallback, so
         * the dialog's own super call is wrapped here.
         */
        private fun superBackPressed() {
            super.onBackPressed()
        }

        /**
         * A true result means the page handled the back press. When requestToWebHandler is null
         * the safe call is skipped and the back press does nothing.
         */
        override fun onBackPressed() {

            webView.requestToWebHandler?.nativecallerGoback(
                webView.canGoBack(),
                object : ResultCallback() {
                    override fun onResult(result: Boolean) {
                        if (result) {
                            return
                        }
                        if (popup.isDismissOnBack) {
                            superBackPressed()
                        }
                    }
                }
            )
        }
    }

    interface OnPopupDismissedListener {
        fun onPopupDismissed(popup: PopupFragment)
    }

    /**
     * This runs after onCreateDialog, so the dialog window exists when the animation style is
     * applied.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.apply {
            windowAnimations = StyleRes.DialogAnimation_vertical
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDetach() {
        webView?.release()
        super.onDetach()
    }

    override fun onDismiss(
        dialog: DialogInterface
    ) {
        // The base class finishes dismissing before the listener is told.
        super.onDismiss(dialog)
        dismissListener?.onPopupDismissed(this)
    }

    var dismissListener: OnPopupDismissedListener? = null

    /**
     * Dismisses the popup; on the main thread the fragment runs onDismiss at once, which tells the
     * dismiss listener while the opener still tracks this popup.
     */
    fun close() {
        dismiss()
    }

    companion object {
        /**
         * Only the key code is checked; dialog and event are unused.
         */
        private fun isBackKey(
            dialog: DialogInterface?,
            keyCode: Int,
            event: KeyEvent?
        ): Boolean = keyCode == KeyEvent.KEYCODE_BACK
    }
}

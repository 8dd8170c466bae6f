/*
 * Shows a non-cancelable marketing consent dialog and reports the choice through a single
 * callback. The OK button reports true; the cancel button and the close icon report false. Each of
 * them then dismisses the dialog. The listener is read when a control is clicked, so it can be set
 * at any time before that. The OK and cancel buttons go through DebounceClickListener, so repeat
 * taps within the interval are ignored, while the close icon is not debounced.
 */
package kr.co.garletia.present.dialogs

import android.app.Dialog
import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import kr.co.garletia.R

import app.brivatia.Logger

class MarketingAgreeQuestionDialog(private val context: Context) {
    private val dialog: Dialog = Dialog(context, R.style.DialogTheme)
    private var listener: OnAgreeListener? = null

    fun setOnOkClickedListener(listener: (agreeYes: Boolean) -> Unit) {
        // Replaces any earlier listener, so only the last one set gets called.
        this.listener = OkCallbackAdapter(listener)
    }

    interface OnAgreeListener {
        fun onAgree(agree: Boolean)
    }

    class OkCallbackAdapter(private val listener: (agreeYes: Boolean) -> Unit) : OnAgreeListener {
        override fun onAgree(agree: Boolean) {
            Logger.debug(TAG, "setOnOKClickedListener - content : $agree")
            listener(agree)
        }
    }

    fun show(desc_str : String?, name_str: String?) {
        // Window features must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_dialog_marketing_agree)
        // Back presses and outside touches do not close it, so only the three controls can.
        dialog.setCancelable(false)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)


        val okButton = dialog.findViewById<AppCompatButton>(R.id.ok)

        okButton.setOnSingleClickListener {


            Logger.debug(TAG, "MarketingAgreeQuestionDialog - OK")
            listener?.onAgree(true)
            dialog.dismiss()

        }


        // The layout must give the cancel button this id from the com.igaworks.ssp R class.
        val cancelButton = dialog.findViewById<AppCompatButton>(com.igaworks.ssp.R.id.cancel)

        cancelButton.setOnSingleClickListener {

            Logger.debug(TAG, "MarketingAgreeQuestionDialog - Cancel")
            listener?.onAgree(false)
            dialog.dismiss()

        }

        dialog.findViewById<ImageView>(R.id.title_close).setOnClickListener {
            listener?.onAgree(false)
            dialog.dismiss()
        }

        // A null or empty value keeps the layout's own text.
        if(desc_str.isNullOrEmpty() == false){
            val desc_str_text = dialog.findViewById<TextView>(R.id.desc_str)
            desc_str_text.text = desc_str
        }

        if(name_str.isNullOrEmpty() == false){
            val name_str_text = dialog.findViewById<TextView>(R.id.name_str)
            name_str_text.text = name_str
        }

        dialog.show()
    }

    /**
     * Each instance keeps its own lastClickTime, so the debounce applies per view.
     */
    class DebounceClickListener(
        private val intervalMillis:Long = 5000,
        private val onSingleClick: (View) -> Unit
    ) : View.OnClickListener {

        private var lastClickTime:Long = 0


        override fun onClick(v: View) {
            // uptimeMillis is unaffected by wall clock changes.
            val clickTime = SystemClock.uptimeMillis()
            Logger.debug(TAG, "OnSingleClickListener - time : ${SystemClock.uptimeMillis()} / ${SystemClock.elapsedRealtime()} / ${System.currentTimeMillis()}")
            Logger.debug(TAG, "OnSingleClickListener - interval : $intervalMillis")

            // With the 5000 ms default, a click at 10000 passes and one at 13000 is dropped; the
            // time resets only on accepted clicks, so the next passes after 15000.
            if(clickTime - lastClickTime > intervalMillis) {
                lastClickTime = clickTime
                onSingleClick(v)
            }
        }
    }

    /**
     * Declared inside the class, so only this dialog can use it.
     */
    fun View.setOnSingleClickListener(onSingleClick: (View) -> Unit) {
        setOnClickListener(DebounceClickListener { onSingleClick(it) })
    }

    companion object {
        private const val TAG = "MarketingAgreeQuestionDialog"
    }
}

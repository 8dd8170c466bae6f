/*
 * Shows a non-cancelable, full-width notice with two text lines and a single ok control. A tap on
 * ok reports true to the optional listener and then dismisses the dialog. Within this class that
 * tap is the only path that closes the dialog, so the listener never receives false from it.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import app.res.R
import androidx.core.content.ContextCompat

/**
 * Kept as a property because show needs it to resolve the colorPrimary color.
 */
class MarketingAgreeDialog(val context: Context) {
    val dialog = Dialog(context, R.style.dialog_transparent)
    var listener: Listener? = null

    interface Listener {
        fun onResult(result: Boolean)
    }

    class FunctionListener(private val function: (result: Boolean) -> Unit) : Listener {
        override fun onResult(result: Boolean) {
            function(result)
        }
    }

    fun setListener(listener: (result: Boolean) -> Unit) {
        this.listener = FunctionListener(listener)
    }

    fun show(content1: String?, content2: String?) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_marketing_agree_info)
        dialog.setCancelable(false)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        dialog.findViewById<LinearLayout>(R.id.ok).setOnClickListener { onOkClicked(it) }
        dialog.findViewById<TextView>(R.id.content1).apply {
            content1?.takeIf { it.isNotEmpty() }?.also { text = it }
        }
        dialog.findViewById<TextView>(R.id.content2).apply {
            // Non-empty second text replaces the layout text and is colored colorPrimary; null or
            // empty input leaves both the text and its color as the layout sets them.
            content2?.takeIf { it.isNotEmpty() }?.also {
                text = it
                setTextColor(ContextCompat.getColor( context, R.color.colorPrimary ))
            }
        }

        dialog.show()
    }

    private fun onOkClicked(v: View) {
        listener?.onResult(true)
        dialog.dismiss()
    }
}

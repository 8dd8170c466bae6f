/*
 * Shows a non-cancelable, full-width info dialog with a title, one or two content lines, an ok
 * layout and a cancel image. A tap reports true or false to the optional listener and then
 * dismisses the dialog. Every dismissal, whatever causes it, then runs onDismissCallback, so after
 * a button tap the callback always comes after the listener.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.res.R

class InfoDialog(context: Context) {
    val dialog = Dialog(context, R.style.dialog_transparent)
    var listener: Listener? = null
    /**
     * Called from the dismiss listener set in show, so it only takes effect if assigned before the
     * dialog closes.
     */
    var onDismissCallback: (() -> Unit)? = null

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

    fun show(title: String?, content1: String?, content2: String?) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_info)
        dialog.setCancelable(false)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // Registered before dialog.show, so no dismissal can be missed.
        dialog.setOnDismissListener { onDismissed(it) }

        dialog.findViewById<LinearLayout>(R.id.ok).setOnClickListener { onOkClicked(it) }
        dialog.findViewById<ImageView>(R.id.cancel).setOnClickListener { onCancelClicked(it) }
        dialog.findViewById<TextView>(R.id.title).apply {
            title?.takeIf { it.isNotEmpty() }?.also { text = it }
        }
        dialog.findViewById<TextView>(R.id.content1).apply {
            content1?.takeIf { it.isNotEmpty() }?.also { text = it }
        }
        dialog.findViewById<TextView>(R.id.content2).apply {
            // The second line is shown only for non-empty text; for null or "" it keeps the
            // visibility and text from the layout.
            content2?.takeIf { it.isNotEmpty() }?.also {
                visibility = View.VISIBLE
                text = it
            }
        }

        dialog.show()
    }

    private fun onDismissed(di: DialogInterface?) {
        onDismissCallback?.invoke()
    }

    private fun onOkClicked(v: View) {
        listener?.onResult(true)
        dialog.dismiss()
    }

    private fun onCancelClicked(v: View) {
        listener?.onResult(false)
        dialog.dismiss()
    }
}

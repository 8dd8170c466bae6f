/*
 * Shows a non-cancelable, full-width alert with two buttons. Ok reports true and cancel reports
 * false through an optional listener, and then the dialog is dismissed. The caller's title and
 * button labels replace the layout texts only when they are non-empty.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import android.widget.TextView
import app.res.R

class IconAlertDialog(context: Context) {
    val dialog = Dialog(context, R.style.dialog_transparent)
    /**
     * May stay null; the click handlers then only dismiss the dialog.
     */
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

    fun show(title: String?, okText: String?, cancelText: String?) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_icon_alert)
        dialog.setCancelable(false)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        dialog.findViewById<AppCompatButton>(R.id.ok).apply {
            // Null or empty text keeps the label from the layout. For example, show(null, "",
            // "No") changes only the cancel button, to "No", and leaves the title and ok label as
            // they were.
            okText?.takeIf { it.isNotEmpty() }?.also { text = it }
            setOnClickListener { onOkClicked(it) }
        }
        dialog.findViewById<AppCompatButton>(R.id.cancel).apply {
            cancelText?.takeIf { it.isNotEmpty() }?.also { text = it }
            setOnClickListener { onCancelClicked(it) }
        }
        dialog.findViewById<TextView>(R.id.title).apply {
            title?.takeIf { it.isNotEmpty() }?.also { text = it }
        }

        dialog.show()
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

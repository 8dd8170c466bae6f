package dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import app.res.R

/**
 * The update prompt: a title, a message and two buttons; the listener hears true for the update
 * button and false for the other.
 */
class UpdateDialog(val context: Context) {
    val dialog = Dialog(context, R.style.dialog_transparent)
    private var listener: ((Boolean) -> Unit)? = null

    fun setListener(listener: (didUpdate: Boolean) -> Unit) {
        this.listener = listener
    }

    fun show(title: String?, message: String?, subMessage: String?, okText: String?, cancelText: String?) {
        // Must precede setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_update)
        dialog.setCancelable(false)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        dialog.findViewById<TextView>(R.id.title).text = title
        dialog.findViewById<TextView>(R.id.content1).text = message
        dialog.findViewById<TextView>(R.id.content2).apply {
            text = subMessage
            visibility = if (subMessage.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        dialog.findViewById<TextView>(R.id.ok).apply {
            okText?.let { text = it }
            setOnClickListener { onResult(true) }
        }
        dialog.findViewById<TextView>(R.id.cancel).apply {
            cancelText?.let { text = it }
            setOnClickListener { onResult(false) }
        }
        dialog.show()
    }

    private fun onResult(result: Boolean) {
        dialog.dismiss()
        listener?.invoke(result)
    }
}

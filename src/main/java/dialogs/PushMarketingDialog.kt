/*
 * Shows a full-width dialog with push and shake checkboxes, and reports both checked states when
 * OK is pressed. setListener must run before OK is pressed. Without a listener, the dialog still
 * closes but no answer is given.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView
import app.res.R

/**
 * Asks for consent to marketing push and to the shake event; the listener hears both answers when
 * the member confirms.
 */
class PushMarketingDialog(val context: Context) {
    val dialog = Dialog(context, R.style.dialog_transparent)
    private var listener: ((Boolean, Boolean) -> Unit)? = null

    fun setListener(listener: (isPushChecked: Boolean, isShakeChecked: Boolean) -> Unit) {
        this.listener = listener
    }

    fun show() {
        // Must precede setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_push_marketing)
        // Back presses and outside touches do not close it, so OK is the only way out.
        dialog.setCancelable(false)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        val push = dialog.findViewById<CheckBox>(R.id.check_push)
        val shake = dialog.findViewById<CheckBox>(R.id.check_shake)
        dialog.findViewById<TextView>(R.id.ok).setOnClickListener {
            dialog.dismiss()
            // The checkbox states are read at click time, after the dialog is dismissed.
            listener?.invoke(push.isChecked, shake.isChecked)
        }
        dialog.show()
    }
}

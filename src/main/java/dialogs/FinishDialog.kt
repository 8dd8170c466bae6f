/*
 * Shows a non-cancelable, full-width finish dialog whose cancel-button label and extra finish view
 * depend on mode. The ok button stores a finish flag through StorageManager and reports true. The
 * cancel button and the close image both report false. Each handler calls the listener first and
 * dismisses the dialog after that.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import app.res.R
import storage.StorageManager

class FinishDialog(context: Context, val mode: Int) {
    val dialog = Dialog(context, R.style.dialog_transparent)
    /**
     * Must be assigned, usually through setListener, before any button is tapped; a tap while it
     * is unset throws UninitializedPropertyAccessException.
     */
    lateinit var listener: Listener

    companion object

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

    fun show() {
        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_finish)
        dialog.setCancelable(false)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        dialog.findViewById<AppCompatButton>(R.id.ok).setOnClickListener { onOkClicked(it) }
        // Example: mode 0 falls to the else branch, so the button gets the plain cancel text and
        // the finish layout becomes visible; modes 1 and 2 leave that layout as the XML defines
        // it.
        dialog.findViewById<AppCompatButton>(R.id.cancel).apply {
            setOnClickListener { onCancelClicked(it) }

            // 1: hide for today, 2: hide for a week, otherwise a plain cancel with the finish view shown
            when (mode) {
                1 -> text = "오늘하루 안보기"
                2 -> text = "일주일동안 안보기"
                else -> {
                    text = "취소"
                    dialog.findViewById<RelativeLayout>(R.id.finish).visibility = View.VISIBLE
                }
            }
        }
        dialog.findViewById<ImageView>(R.id.btn_close).setOnClickListener { onCloseClicked(it) }

        dialog.show()
    }

    private fun onOkClicked(v: View) {
        // The flag is written before the listener runs, so a listener that reads storage already
        // sees true.
        StorageManager.getOrCreate().writeData("Dataname_AppStorage_sec", "finish_flag", true)
        listener.onResult(true)
        dialog.dismiss()
    }

    private fun onCancelClicked(v: View) {
        listener.onResult(false)
        dialog.dismiss()
    }

    private fun onCloseClicked(v: View) {
        listener.onResult(false)
        dialog.dismiss()
    }
}

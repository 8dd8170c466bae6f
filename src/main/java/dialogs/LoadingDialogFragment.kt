/*
 * Hosts a full-screen loading animation as a DialogFragment backed by a Dialog whose cancel() does
 * nothing, so back presses and outside taps routed through cancel() cannot close it. Callers
 * create it, set the optional callbacks and call show(fragmentManager). Dismissing the fragment
 * runs onDismissCallback and also closes alertDialog if that dialog is showing.
 */
package dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.res.R

class LoadingDialogFragment : DialogFragment() {
    var onCancelCallback: (() ->Unit)? = null
    var onDismissCallback: (() ->Unit)? = null
    /**
     * Optional caller-supplied dialog that is closed together with this fragment on dismiss.
     */
    var alertDialog: AlertDialog? = null

    companion object {
        fun newInstance() : LoadingDialogFragment {
            return LoadingDialogFragment()
        }
    }

    fun show(supportFragmentManager: FragmentManager) : LoadingDialogFragment {
        // Adds the fragment under a fixed tag and returns this, so creation, show and callback
        // setup can be chained.
        show(supportFragmentManager, "LoadingDialogFragment")
        return this
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelCallback?.invoke()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_loading, container, false)

        // The transparent window background lets only the inflated layout show, over the screen
        // behind it dimmed by 0.4.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setDimAmount(0.4f)

        // The image animates only when its drawable is an AnimationDrawable; any other drawable
        // stays still.
        view.findViewById<ImageView>(R.id.ivLoading)?.apply {
            (drawable as? AnimationDrawable)?.start()
        }

        return view;
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()

        // The null and isShowing checks keep dismiss from being called on an absent or already
        // closed dialog.
        alertDialog.apply {
            if (this != null && this.isShowing) {
                this.dismiss()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Applied in onStart because the dialog's window exists by then; MATCH_PARENT in both
        // directions makes the window fill the screen.
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog needs the hosting activity as its context, so creating it while the fragment
        // is detached throws.
        val fa: FragmentActivity = activity ?: throw IllegalStateException("Activity cannot be null")
        val t: Int = this.theme
        return NonCancellableDialog(fa, t)
    }

    class NonCancellableDialog(activity: FragmentActivity, t: Int) : Dialog(activity, t) {
        override fun cancel() {
            // Cancel requests are ignored
        }
    }
}

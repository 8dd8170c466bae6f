package kr.co.garletia.present.dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * The app's confirm dialog: an optional title, a message, a positive button and, when its text is
 * given, a negative one. It can't be cancelled by back or an outside touch.
 */
object CustomConfirmDialog {

    fun show(
        context: Context?, message: String?, positiveText: String?, positive: DialogInterface.OnClickListener?,
        negativeText: String? = null, negative: DialogInterface.OnClickListener? = null
    ): AlertDialog? = showWithTitle(context, null, message, positiveText, positive, negativeText, negative)

    fun showWithTitle(
        context: Context?, title: String?, message: String?, positiveText: String?,
        positive: DialogInterface.OnClickListener?, negativeText: String? = null,
        negative: DialogInterface.OnClickListener? = null
    ): AlertDialog? {
        context ?: return null
        val builder = AlertDialog.Builder(context)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(positiveText ?: "확인", positive)
        title?.let { builder.setTitle(it) }
        negativeText?.let { builder.setNegativeButton(it, negative) }
        return builder.show()
    }

    fun showMessage(
        context: Context?, message: String?, positiveText: String? = "확인",
        positive: DialogInterface.OnClickListener? = null, negativeText: String? = null,
        negative: DialogInterface.OnClickListener? = null
    ) = show(context, message, positiveText, positive, negativeText, negative)

    fun showMsg(
        context: Context?, message: String?, positiveText: String?, positive: DialogInterface.OnClickListener?,
        negativeText: String?, negative: DialogInterface.OnClickListener?
    ) = show(context, message, positiveText, positive, negativeText, negative)

    fun showConfirmWithCancel(
        context: Context?, message: String?, positiveText: String?, positive: DialogInterface.OnClickListener?,
        negativeText: String?, negative: DialogInterface.OnClickListener?
    ) = show(context, message, positiveText, positive, negativeText, negative)

    fun showConfirm(
        context: Context?, title: String?, message: String?, positiveText: String?,
        positive: DialogInterface.OnClickListener?, negativeText: String?, negative: DialogInterface.OnClickListener?
    ) = showWithTitle(context, title, message, positiveText, positive, negativeText, negative)

    fun showError(
        context: Context?, title: String?, message: String?, positiveText: String?,
        positive: DialogInterface.OnClickListener?, negativeText: String?, negative: DialogInterface.OnClickListener?
    ) = showWithTitle(context, title, message, positiveText, positive, negativeText, negative)
}

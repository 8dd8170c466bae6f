/*
 * Answers the pending web callback with false, then opens this app's details page in system
 * settings. Because the false is sent first, the web side sees a refusal even if the user grants
 * the permission on that page afterwards.
 */
package kr.co.garletia.domain.plugin

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import kr.co.garletia.repository.K7Application

class OpenSettingsDialogListener(private val web: RequestFromWeb,
                                 private val callbackId: String, private val context: Context) :
    DialogInterface.OnClickListener, (DialogInterface, Int) -> Unit {

    override fun invoke(dialog: DialogInterface, which: Int) {
        val clientInterface = web.browser
        clientInterface?.requestToWebHandler?.callbackFromNative(callbackId, arrayOf<Any?>(false), null)
        // open app settings
        val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri =
            Uri.fromParts("package", K7Application.getInstance().packageName, null)
        i.data = uri
        // NEW_TASK is needed for startActivity from a non-Activity context, which the constructor
        // accepts.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(i)
    }

    // clicks are delivered through invoke
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}

/*
 * Opens the installed app's details page in system settings when invoked as a function.
 */
package kr.co.garletia.domain.plugin

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import kr.co.garletia.repository.K7Application

class OpenAppSettingsListener(private val context: Context) : DialogInterface.OnClickListener, (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package name comes from the K7Application singleton, not from the context that was
        // passed in.
        val uri = Uri.fromParts("package", K7Application.getInstance().getPackageName(), null)
        i.data = uri
        // NEW_TASK lets startActivity work even when the context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(i)
    }

    // clicks are delivered through invoke
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}

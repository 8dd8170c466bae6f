/*
 * Answers the pending web callback with a single false argument when invoked as a function; the
 * OnClickListener entry point ignores the click.
 */
package kr.co.garletia.domain.plugin

import android.content.DialogInterface

class CancelPermissionDialogListener(private val web: RequestFromWeb,
                                     private val callbackId: String):
    DialogInterface.OnClickListener, (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        val clientInterface = web.browser
        // A null browser or null handler skips the callback silently, and the third argument is
        // always null here.
        clientInterface?.requestToWebHandler?.callbackFromNative(callbackId, arrayOf<Any?>(false), null)
    }

    // clicks are delivered through invoke
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}

/*
 * Both invoke and onClick ignore their arguments and return at once, so a click has no effect.
 */
package kr.co.garletia.domain.plugin

import android.content.DialogInterface

// no-op dialog click handler
class SilentDialogClickListener : DialogInterface.OnClickListener, (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}

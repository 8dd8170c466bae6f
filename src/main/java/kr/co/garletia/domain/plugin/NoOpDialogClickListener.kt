/*
 * Click handler that does nothing, whether called as a function or as an OnClickListener.
 */
package kr.co.garletia.domain.plugin

import android.content.DialogInterface

class NoOpDialogClickListener : DialogInterface.OnClickListener, (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}

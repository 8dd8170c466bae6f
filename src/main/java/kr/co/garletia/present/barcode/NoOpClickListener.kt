/*
 * Dialog button callback that does nothing whether invoked as a function or listener.
 */
package kr.co.garletia.present.barcode

import android.content.DialogInterface

internal class NoOpClickListener : DialogInterface.OnClickListener, (DialogInterface, Int) -> Unit {
    override fun invoke(p1: DialogInterface, which: Int) = Unit

    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}

/*
 * Dialog button callback that performs no action in either its function or OnClickListener form.
 */
package kr.co.garletia.present.barcode

import android.content.DialogInterface

internal class DismissListener : DialogInterface.OnClickListener, (DialogInterface, Int) -> Unit {
    override fun invoke(p1: DialogInterface, which: Int) = Unit

    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}

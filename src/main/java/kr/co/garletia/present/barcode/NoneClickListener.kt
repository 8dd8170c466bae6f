/*
 * Dialog button callback with no behavior in either of its two entry points.
 */
package kr.co.garletia.present.barcode

import android.content.DialogInterface

internal class NoneClickListener : DialogInterface.OnClickListener, (DialogInterface, Int) -> Unit {
    override fun invoke(p1: DialogInterface, which: Int) = Unit

    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}

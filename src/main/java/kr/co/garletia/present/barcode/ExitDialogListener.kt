/*
 * Dialog button callback whose function form finishes the activity hosting the given fragment.
 */
package kr.co.garletia.present.barcode

import android.content.DialogInterface

internal class ExitDialogListener(
    private val fragment: BarcodeFragment
) : DialogInterface.OnClickListener, (DialogInterface, Int) -> Unit {
    override fun invoke(p1: DialogInterface, which: Int) {
        // requireActivity throws IllegalStateException if the fragment is detached when the button
        // is pressed.
        fragment.requireActivity().finish()
    }

    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}

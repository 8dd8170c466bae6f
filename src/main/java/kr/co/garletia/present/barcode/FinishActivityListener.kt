/*
 * Dialog button callback that ends the fragment's host activity when its function form runs.
 */
package kr.co.garletia.present.barcode

import android.content.DialogInterface

internal class FinishActivityListener(
    private val fragment: BarcodeFragment
) : DialogInterface.OnClickListener, (DialogInterface, Int) -> Unit {
    override fun invoke(p1: DialogInterface, which: Int) {
        // requireActivity throws IllegalStateException if the fragment has lost its activity by
        // then.
        fragment.requireActivity().finish()
    }

    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}

/*
 * Dialog button callback that sets the fragment's swReceipt switch back to its stored
 * useCashReceipt flag.
 */
package kr.co.garletia.present.barcode

import android.content.DialogInterface

internal class CheckboxRestoreListener(
    private val fragment: BarcodeFragment
) : DialogInterface.OnClickListener, (DialogInterface, Int) -> Unit {
    override fun invoke(p1: DialogInterface, which: Int) {
        fragment.binding.swReceipt.isChecked = fragment.useCashReceipt
    }

    /**
     * Only the function form acts; this OnClickListener entry point does nothing.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}

/*
 * Dialog button callback whose function form reopens the fragment's receipt number entry page.
 */
package kr.co.garletia.present.barcode

import android.content.DialogInterface

internal class RetryClickListener(
    private val fragment: BarcodeFragment
) : DialogInterface.OnClickListener, (DialogInterface, Int) -> Unit {
    override fun invoke(p1: DialogInterface, which: Int) {
        fragment.openReceiptNumberPage()
    }

    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}

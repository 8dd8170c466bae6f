/*
 * Dialog click handler that ignores every click, through both invoke and onClick.
 */
package kr.co.garletia.domain.plugin

import android.content.DialogInterface

class EmptyDialogClickListener : DialogInterface.OnClickListener, (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}

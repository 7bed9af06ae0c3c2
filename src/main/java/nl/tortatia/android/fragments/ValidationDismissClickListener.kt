/*
 * Dialog click listener that dismisses the dialog, whichever button was pressed.
 */
package nl.tortatia.android.fragments

import android.content.DialogInterface

internal object ValidationDismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}

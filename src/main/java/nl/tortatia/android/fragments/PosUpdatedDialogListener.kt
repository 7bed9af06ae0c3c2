/*
 * Shared dialog click listener whose empty handler ignores every button press.
 */
package nl.tortatia.android.fragments

import android.content.DialogInterface

internal object PosUpdatedDialogListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {}
}

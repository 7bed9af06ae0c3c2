/*
 * Dialog click listener whose empty handler takes no action on any button.
 */
package nl.tortatia.android.fragments

import android.content.DialogInterface

internal object ConflictCancelListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {

    }
}

/*
 * Dialog click listener whose handler is empty and ignores the dialog and button.
 */
package nl.tortatia.android.fragments

import android.content.DialogInterface

internal object CurrentCarClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {}
}

/*
 * Shows a non-cancelable welcome-back alert that names a car's type and plate and has a single OK
 * button. The companion's show and dismiss both find the dialog by the same FragmentManager tag,
 * so callers never hold a reference between the two calls.
 */
package nl.tortatia.android.dialogfragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import nl.tortatia.android.R
import nl.tortatia.android.content.models.Car
import nl.tortatia.android.utils.StringUtils

class CarSelectedDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
                .setTitle(R.string.welcome_back)
                .setMessage(StringUtils.fromHtml(getString(R.string.car_selected_message,
                        arguments!!.getString(NAME_ARG), arguments!!.getString(PLATE_ARG))))
                .setPositiveButton(android.R.string.ok) { dialog, which -> dialog.dismiss() }
                .setCancelable(false)
        return builder.create()
    }

    companion object {
        private const val NAME_ARG = "name"
        private const val PLATE_ARG = "plate"
        private const val TAG = "confirm_dialog"

        /**
         * If a dialog is already attached under the tag, it is returned as is and the given car is
         * ignored, so its text still shows the earlier car.
         */
        fun show(fm: FragmentManager, c: Car): CarSelectedDialog {
            var dialog = fm.findFragmentByTag(TAG) as CarSelectedDialog?
            if (dialog == null) {
                dialog = CarSelectedDialog()
                val bundle = Bundle()
                bundle.putString(NAME_ARG, c.type)
                bundle.putString(PLATE_ARG, c.plate)
                dialog.arguments = bundle
                dialog.show(fm, TAG)
            }
            return dialog
        }

        fun dismiss(fm: FragmentManager) {
            (fm.findFragmentByTag(TAG) as? CarSelectedDialog)?.dismiss()
        }
    }
}

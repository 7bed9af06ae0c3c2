/*
 * Shows a single acknowledgement alert with a title, a message and one OK button, under a fixed
 * fragment tag. The static show() reuses a dialog already registered under that tag instead of
 * adding a second one. The static dismiss() closes whatever instance the manager holds, looking it
 * up by the same tag.
 */
package nl.tortatia.android.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nl.tortatia.android.R;

public class ConfirmationDialog extends DialogFragment {

    private static final String TAG = "confirm_dialog";

    public static ConfirmationDialog show(FragmentManager fm) {
        // Looking up the tag first means repeated calls while the dialog is open return the
        // existing instance rather than stacking copies.
        ConfirmationDialog confirmationDialog = (ConfirmationDialog) fm.findFragmentByTag(TAG);
        if (confirmationDialog == null) {
            confirmationDialog = new ConfirmationDialog();
            confirmationDialog.show(fm, TAG);
        }
        return confirmationDialog;

    }

    public static void dismiss(FragmentManager fm) {
        Fragment confirmationDialog = fm.findFragmentByTag(TAG);
        if (confirmationDialog != null) {
            ((ConfirmationDialog) confirmationDialog).dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ride_added)
                .setMessage(R.string.ride_added_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
    }

}

/*
 * Shows a single informational alert about a missing connection under a fixed fragment tag, and
 * its only button just closes it. show() returns the dialog already registered under that tag when
 * there is one, so repeated calls never stack copies. dismiss() closes whatever instance the
 * manager holds under the same tag.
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

public class NoConnectionDialog extends DialogFragment {

    private static final String TAG = "no_connection_dialog";

    public static NoConnectionDialog show(FragmentManager fm) {
        NoConnectionDialog noConnectionDialog = (NoConnectionDialog) fm.findFragmentByTag(TAG);
        if (noConnectionDialog == null) {
            noConnectionDialog = new NoConnectionDialog();
            noConnectionDialog.show(fm, TAG);
        }
        return noConnectionDialog;

    }

    public static void dismiss(FragmentManager fm) {
        Fragment noConnectionDialog = fm.findFragmentByTag(TAG);
        // When nothing is registered under the tag, the call does nothing.
        if (noConnectionDialog != null) {
            ((NoConnectionDialog) noConnectionDialog).dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.no_connection_title)
                .setMessage(R.string.no_connection_message)
                .setPositiveButton(R.string.no_connection_dialog_yes, (dialog, which) -> dialog.dismiss())
                .create();
    }

}

/*
 * Shows an indeterminate progress dialog under a fixed tag, optionally made non-cancellable. Both
 * show() variants add the fragment only when no dialog is registered under that tag, and the
 * second also passes the cancellable flag through the arguments bundle. onCreateDialog reads the
 * flag from saved state when the fragment is recreated and from the arguments otherwise.
 * onSaveInstanceState writes it back under the same key, so the choice survives recreation.
 */
package nl.tortatia.android.dialogfragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nl.tortatia.android.R;

public class LoadingDialogFragment extends DialogFragment {

    private static final String TAG = "loading_dialog";
    private static final String KEY_EXTRA_CANCELLABLE = "KEY_EXTRA_CANCELLABLE";
    private boolean cancellable = true;

    public static LoadingDialogFragment show(FragmentManager fm) {
        Fragment loadingDialog;
        try {
            loadingDialog = fm.findFragmentByTag(TAG);
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialogFragment();
                ((LoadingDialogFragment) loadingDialog).show(fm, TAG);
            }
        } catch (IllegalStateException e) {
            // The fragment manager can refuse the transaction with this exception, for example
            // once the host has saved its state. Callers then get null and must check for it.
            return null;
        }
        return (LoadingDialogFragment) loadingDialog;
    }

    public static LoadingDialogFragment show(FragmentManager fm, boolean cancellable) {
        Fragment loadingDialog;
        try {
            loadingDialog = fm.findFragmentByTag(TAG);
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialogFragment();
                Bundle b = new Bundle();
                b.putBoolean(KEY_EXTRA_CANCELLABLE, cancellable);
                loadingDialog.setArguments(b);
                ((LoadingDialogFragment) loadingDialog).show(fm, TAG);
            }
        } catch (IllegalStateException e) {
            return null;
        }
        return (LoadingDialogFragment) loadingDialog;
    }

    public static void dismiss(FragmentManager fm) {
        try {
            Fragment loadingDialog = fm.findFragmentByTag(TAG);
            // dismissAllowingStateLoss lets the dialog close even after the host has saved its
            // state, where a plain dismiss would throw.
            if (loadingDialog != null) {
                ((LoadingDialogFragment) loadingDialog).dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                // Without arguments, as with the one-argument show(), the field keeps its default
                // of true.
                cancellable = getArguments().getBoolean(KEY_EXTRA_CANCELLABLE, true);
            }
        } else {
            cancellable = savedInstanceState.getBoolean(KEY_EXTRA_CANCELLABLE, true);
        }
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // Set on the fragment, which applies its own flag to the dialog once it is created.
        setCancelable(cancellable);
        dialog.setMessage(getString(R.string.loading));
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(KEY_EXTRA_CANCELLABLE, cancellable);
        super.onSaveInstanceState(outState);
    }
}

/*
 * Asks a yes-or-no question with a caller-supplied title and message, and forwards each button
 * press to a caller-supplied click listener. Both show() overloads end in the second one, which
 * reuses any dialog under the fixed tag and then sets the listeners and text ids on it. These
 * values live only in fields, so onCreate closes any instance the system recreates from saved
 * state.
 */
package nl.tortatia.android.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nl.tortatia.android.R;

public class RideNullDialog extends DialogFragment {

    private static final String TAG = "null_dialog";

    private DialogInterface.OnClickListener mNegativeClickListener;
    private DialogInterface.OnClickListener mPositiveClickListener;
    private int mTitleRes;
    private int mMessageRes;

    public static RideNullDialog show(FragmentManager fm, DialogInterface.OnClickListener positiveClickListener,
                                      DialogInterface.OnClickListener negativeClickListener) {
        // Without explicit texts, the question uses the default are-you-sure title with the
        // short-ride message.
        return show(fm, R.string.are_you_sure, R.string.ride_short_length,
                positiveClickListener, negativeClickListener);
    }

    public static RideNullDialog show(FragmentManager fm, int titleRes, int messageRes,
                                      DialogInterface.OnClickListener positiveClickListener,
                                      DialogInterface.OnClickListener negativeClickListener) {
        RideNullDialog dialog = (RideNullDialog) fm.findFragmentByTag(TAG);
        if (dialog == null) {
            dialog = new RideNullDialog();
            dialog.show(fm, TAG);
        }
        // These setters can run after show() because the transaction it commits is carried out
        // later, when the dialog is built from these fields.
        dialog.setListeners(positiveClickListener, negativeClickListener);
        dialog.setTitleRes(titleRes);
        dialog.setMessageRes(messageRes);
        return dialog;
    }

    public static void dismiss(FragmentManager fm) {
        Fragment dialog = fm.findFragmentByTag(TAG);
        if (dialog != null) {
            ((RideNullDialog) dialog).dismiss();
        }
    }

    public void setListeners(DialogInterface.OnClickListener positiveClickListener,
                             DialogInterface.OnClickListener negativeClickListener) {
        this.mPositiveClickListener = positiveClickListener;
        this.mNegativeClickListener = negativeClickListener;
    }

    public void setMessageRes(int messageRes) {
        this.mMessageRes = messageRes;
    }

    public void setTitleRes(int titleRes) {
        this.mTitleRes = titleRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the system recreates has neither texts nor listeners, which only show() sets,
        // so it is closed without being built.
        if (savedInstanceState != null) {
            // Turning off dialog mode first keeps the fragment from building a dialog with empty
            // ids and null listeners before it is removed.
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Either listener may be null, in which case that button just closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitleRes)
                .setMessage(mMessageRes)
                .setPositiveButton(R.string.yes, mPositiveClickListener)
                .setNegativeButton(R.string.no, mNegativeClickListener)
                .create();
    }

}

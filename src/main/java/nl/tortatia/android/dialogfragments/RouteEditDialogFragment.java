/*
 * Lets the user edit a multi-line text value in an alert with an optional description line, and
 * passes the result with a request code to an InputListener. show() puts the title, request code,
 * starting text and description in the arguments bundle, and adds the fragment only when none is
 * registered under its tag. The listener is held only in a field. OK is handled by the builder's
 * own click listener, so no validator runs and the dialog closes after every press.
 */
package nl.tortatia.android.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobsandgeeks.saripaar.annotation.NumberRule;
import com.mobsandgeeks.saripaar.annotation.Required;

import nl.tortatia.android.R;
import nl.tortatia.android.dialogfragments.listeners.InputListener;

public class RouteEditDialogFragment extends DialogFragment {

    private static final String TAG = "route_dialog";
    private static final String TITLE = "title";
    private static final String DESCR = "description";
    private static final String REQUEST_CODE = "request_code";
    private static final String CUR_VALUE = "current_value";

    public static RouteEditDialogFragment show(FragmentManager fm, final int requestCode,
                                               final int title, final String curVal,
                                               InputListener listener) {
        // A description id of -1 tells the full overload to leave the description out.
        return show(fm, requestCode, title, -1, curVal, listener);
    }

    public static RouteEditDialogFragment show(FragmentManager fm, final int requestCode,
                                               final int title, final int desc,
                                               final String curVal,
                                               InputListener listener) {
        Fragment dialog = fm.findFragmentByTag(TAG);
        if (dialog == null) {

            Bundle bundle = new Bundle();
            bundle.putInt(TITLE, title);
            bundle.putInt(REQUEST_CODE, requestCode);
            // The starting text is stored unchanged, so a value of "0" stays visible in the field.
            bundle.putString(CUR_VALUE, curVal);
            // Only ids of zero or more are stored, and onCreateDialog shows the description only
            // when this key exists.
            if (desc > -1) {
                bundle.putInt(DESCR, desc);
            }
            dialog = new RouteEditDialogFragment();


            dialog.setArguments(bundle);

            ((RouteEditDialogFragment) dialog).setListener(listener);

            ((RouteEditDialogFragment) dialog).show(fm, TAG);
        }

        return (RouteEditDialogFragment) dialog;
    }

    public static void dismiss(FragmentManager fm) {
        Fragment dialog = fm.findFragmentByTag(TAG);
        if (dialog != null) {
            ((RouteEditDialogFragment) dialog).dismiss();
        }
    }

    @BindView(R.id.input)
    @NumberRule(type = NumberRule.NumberType.INTEGER, order = 2)
    @Required(order = 1, messageResId = R.string.err_required_field)
    EditText mInput;

    @BindView(R.id.description)
    TextView mDesc;

    public void setListener(InputListener listener) {
        this.mListener = listener;
    }

    private InputListener mListener;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks for the keyboard to open as soon as the dialog window appears.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.input_dialog, null);

        // Binding must precede any use of mInput and mDesc.
        ButterKnife.bind(this, v);

        mInput.setText(getArguments().getString(CUR_VALUE, ""));
        // Free text over several lines: with single-line mode off the field accepts line breaks,
        // and setLines(10) fixes its height at ten lines.
        mInput.setInputType(InputType.TYPE_CLASS_TEXT);
        mInput.setLines(10);
        mInput.setImeOptions(EditorInfo.IME_NULL);
        mInput.setSingleLine(false);
        mInput.requestFocus();

        if (getArguments().containsKey(DESCR)) {
            mDesc.setText(getArguments().getInt(DESCR));
            mDesc.setVisibility(View.VISIBLE);
        }

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle(getArguments().getInt(TITLE))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Runs after the press and passes the raw text, which may be empty or contain
                    // line breaks. The alert closes on its own afterwards.
                    if (mListener != null) {
                        mListener.onDialogInput(getArguments().getInt(REQUEST_CODE), mInput.getText().toString());
                    }
                })
                .create();
    }

}

/*
 * Asks the user for a whole number in an alert with one text field, an optional description line
 * and an OK button, then reports the text together with a request code through an InputListener.
 * show() stores the title, request code, starting value and description in the arguments bundle.
 * The listener lives only in a field, so a recreated instance reports nothing. Pressing OK runs
 * the validator over the annotated field, and only a successful run closes the dialog and calls
 * the listener.
 */
package nl.tortatia.android.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NumberRule;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.muddzdev.styleabletoast.StyleableToast;

import nl.tortatia.android.R;
import nl.tortatia.android.dialogfragments.listeners.InputListener;

public class NumberInputDialogFragment extends DialogFragment implements Validator.ValidationListener {

    private static final String TAG = "input_dialog";
    private static final String TITLE = "title";
    private static final String DESCR = "description";
    private static final String REQUEST_CODE = "request_code";
    private static final String CUR_VALUE = "current_value";


    public static NumberInputDialogFragment show(FragmentManager fm, final int requestCode,
                                                 final int title, final String curVal,
                                                 InputListener listener) {
        // A description id of -1 tells the full overload to leave the description out.
        return show(fm, requestCode, title, -1, curVal, listener);
    }

    public static NumberInputDialogFragment show(FragmentManager fm, final int requestCode,
                                                 final int title, final int descRes,
                                                 final String curVal, InputListener listener) {
        Fragment inputDialog = fm.findFragmentByTag(TAG);
        if (inputDialog == null) {

            Bundle bundle = new Bundle();
            bundle.putInt(TITLE, title);
            bundle.putInt(REQUEST_CODE, requestCode);
            // curVal must not be null. A value of "0" starts the field empty, while "12" starts it
            // with 12.
            bundle.putString(CUR_VALUE, curVal.equals("0") ? "" : curVal);
            // Only ids of zero or more are stored, and onCreateDialog shows the description view
            // just when this key exists.
            if (descRes > -1) {
                bundle.putInt(DESCR, descRes);
            }

            inputDialog = new NumberInputDialogFragment();


            inputDialog.setArguments(bundle);

            ((NumberInputDialogFragment) inputDialog).setInputListener(listener);

            ((NumberInputDialogFragment) inputDialog).show(fm, TAG);
        }

        return (NumberInputDialogFragment) inputDialog;
    }

    public static void dismiss(FragmentManager fm) {
        Fragment inputDialog = fm.findFragmentByTag(TAG);
        if (inputDialog != null) {
            ((NumberInputDialogFragment) inputDialog).dismiss();
        }
    }

    /**
     * The rules run in their order: an empty field fails the required check with its message
     * first, and only filled text is then checked as an integer.
     */
    @BindView(R.id.input)
    @NumberRule(type = NumberRule.NumberType.INTEGER, order = 2)
    @Required(order = 1, messageResId = R.string.err_required_field)
    EditText mInput;

    @BindView(R.id.description)
    TextView mDesc;

    public void setInputListener(InputListener inputListener) {
        this.mInputListener = inputListener;
    }

    private InputListener mInputListener;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The soft input mode asks for the keyboard to open together with the dialog, because the
        // field already has focus.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.input_dialog, null);

        // Binding must come before any use of mInput or mDesc, which stay null until then.
        ButterKnife.bind(this, v);

        mInput.setText(getArguments().getString(CUR_VALUE, ""));
        mInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInput.setSingleLine(true);
        // Puts the cursor after the last character, for example at position 2 for "12".
        mInput.setSelection(mInput.getText().length());
        mInput.requestFocus();

        if (getArguments().containsKey(DESCR)) {
            mDesc.setText(getArguments().getInt(DESCR));
            mDesc.setVisibility(View.VISIBLE);
        }

        Validator validator = new Validator(this);
        validator.setValidationListener(this);

        // The OK button's own click handler validates, so the dialog stays open when validation
        // fails and only onValidationSucceeded closes it.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle(getArguments().getInt(TITLE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // The button exists only once the dialog is shown, so its click handler is replaced inside
        // the show listener rather than at build time.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(b -> validator.validate()));
        return dialog;
    }

    @Override
    public void onValidationSucceeded() {
        // Closes the dialog first, then passes the request code and the raw field text, for
        // example "42".
        dismiss();
        if (mInputListener != null) {
            mInputListener.onDialogInput(getArguments().getInt(REQUEST_CODE), mInput.getText().toString());
        }
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String message = failedRule.getFailureMessage();
        // Errors on an EditText appear inline on the field, and any other failing view gets a
        // warning toast instead.
        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        } else {
            StyleableToast.makeText(requireContext(), message, R.style.WarningToast).show();
        }
    }

}

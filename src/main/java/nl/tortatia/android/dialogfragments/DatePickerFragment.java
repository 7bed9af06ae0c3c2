/*
 * Opens a date picker preset to today and hands the picked date to a callback as a Calendar. The
 * callback is held only in a field set through setCallback, so without one a picked date is
 * dropped.
 */
package nl.tortatia.android.dialogfragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {


    public interface Callback {
        void onDateSet(Calendar cal);
    }

    private Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Only the date fields change, so the time of day stays at the moment of picking. The
        // month arrives zero-based from the picker, so March is 2.
        calendar.set(year, month, dayOfMonth);
        if (mCallback != null) {
            mCallback.onDateSet(calendar);
        }
    }
}

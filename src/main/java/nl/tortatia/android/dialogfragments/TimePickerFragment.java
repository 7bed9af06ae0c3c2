/*
 * Opens a time picker preset to the current hour and minute, using the device's 12- or 24-hour
 * setting, and passes the chosen time to a callback as a Calendar. Without a callback set through
 * setCallback, the chosen time is dropped.
 */
package nl.tortatia.android.dialogfragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface Callback {
        void onTimeSet(Calendar cal);
    }

    private Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }


    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Only the hour and minute change. The date, seconds and milliseconds stay those of the
        // moment of picking, so choosing 14:05 at 09:30:27 yields 14:05:27 on that day.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE,minute);
        if (mCallback != null) {
            mCallback.onTimeSet(calendar);
        }
    }
}

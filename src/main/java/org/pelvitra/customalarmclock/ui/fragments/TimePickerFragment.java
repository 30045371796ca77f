package org.pelvitra.customalarmclock.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import org.pelvitra.customalarmclock.utils.TimeUtil;

/**
 * Shows a time picker at the alarm's hour and minute and reports the picked time to the host
 * activity.
 */
public class TimePickerFragment extends DialogFragment {
    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }

    private static final String KEY_TIME = "KEY_TIME";

    private OnTimeSetListener mListener;

    /**
     * time is in milliseconds since midnight.
     */
    public static TimePickerFragment newInstance(long time) {
        TimePickerFragment f = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_TIME, time);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int[] time = TimeUtil.getHourAndMinute(getArguments().getLong(KEY_TIME));
        return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Send the picked time back to the host activity
                if (mListener != null) {
                    mListener.onTimeSet(hourOfDay, minute);
                }
            }
        }, time[0], time[1], DateFormat.is24HourFormat(getActivity()));
    }

    /**
     * The host activity must implement OnTimeSetListener, or attaching throws a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnTimeSetListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnTimeSetListener");
        }
    }
}

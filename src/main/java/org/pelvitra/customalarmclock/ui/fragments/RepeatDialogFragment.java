package org.pelvitra.customalarmclock.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import org.pelvitra.customalarmclock.R;

/**
 * Lets the user pick a repeat count from 0 to 30 and reports it to the host activity when Done is
 * pressed.
 */
public class RepeatDialogFragment extends DialogFragment {
    public interface RepeatDialogListener {
        void onRepeatOkClicked(DialogFragment dialog, int times);
    }
    
    private static final String KEY_TIMES = "KEY_TIMES";

    private RepeatDialogListener mListener;
    
    private NumberPicker mTimesPicker;

    /**
     * times is meant to lie in 0..30, the picker's range.
     */
    public static RepeatDialogFragment newInstance(int times) {
        RepeatDialogFragment f = new RepeatDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TIMES, times);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.dlg_repeat, null);
        
        mTimesPicker = (NumberPicker) v.findViewById(R.id.picker_times);
        mTimesPicker.setMinValue(0);
        mTimesPicker.setMaxValue(30);
        
        // The label array needs one entry per picker value, max - min + 1 = 31, or
        // setDisplayedValues rejects it.
        final String[] labels = new String[31];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(i);
        }
        mTimesPicker.setDisplayedValues(labels);
        // Set after the range and labels so the stored count falls inside the range being shown.
        mTimesPicker.setValue(args.getInt(KEY_TIMES));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Add action buttons
        builder.setTitle(R.string.dlg_repeat_title)
        	.setView(v)
               .setPositiveButton(R.string.btn_label_done, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // Send the positive button event back to the host activity
                       if (mListener != null) {
                           // The picker value is the index into the labels, which here equals the
                           // count shown.
                           mListener.onRepeatOkClicked(RepeatDialogFragment.this, mTimesPicker.getValue());
                       }
                   }
               })
               .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // Cancel closes the dialog without calling the listener.
                       RepeatDialogFragment.this.getDialog().cancel();
                   }
               });
        return builder.create();
    }
    
    /**
     * The host activity must implement RepeatDialogListener, or attaching throws a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the RepeatDialogListener so we can send events to the host
            mListener = (RepeatDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement RepeatDialogListener");
        }
    }
}

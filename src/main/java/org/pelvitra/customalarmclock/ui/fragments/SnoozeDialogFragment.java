/*
 * Lets the user pick a snooze length as minutes and seconds, then returns it to the host as a
 * total number of seconds. newInstance stores the starting value in the arguments, onCreateDialog
 * splits it across the two pickers, and the Done handler adds the two back together. Seconds move
 * in steps of five, so the seconds picker holds indices 0 to 11 whose labels read 0 to 55.
 * onAttach sets the host listener, and a total of zero is turned away with a toast instead of
 * being reported.
 */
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
import android.widget.Toast;

import org.pelvitra.customalarmclock.R;

public class SnoozeDialogFragment extends DialogFragment {
    public interface SnoozeDialogListener {
        void onSnoozeOkClicked(DialogFragment dialog, int seconds);
    }
    
    /**
     * Holds the starting snooze length in seconds.
     */
    private static final String KEY_TIME = "KEY_TIME";

    private SnoozeDialogListener mListener;
    
    private NumberPicker mMinPicker;
    private NumberPicker mSecPicker;

    public static SnoozeDialogFragment newInstance(int time) {
        SnoozeDialogFragment f = new SnoozeDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TIME, time);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int time = getArguments().getInt(KEY_TIME);
        
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.dlg_snooze, null);
        
        mMinPicker = (NumberPicker) v.findViewById(R.id.picker_min);
        mMinPicker.setMinValue(0);
        // Minutes run from 0 to 60, so the label array needs 61 entries to match the picker's
        // value count.
        mMinPicker.setMaxValue(60);
        
        String[] min = new String[61];
        for (int i = 0; i < min.length; i++) {
            min[i] = String.valueOf(i);
        }
        mMinPicker.setDisplayedValues(min);
        // Integer division gives whole minutes, e.g. 135 seconds gives 2.
        mMinPicker.setValue(time/60);
        
        mSecPicker = (NumberPicker) v.findViewById(R.id.picker_sec);
        mSecPicker.setMinValue(0);
        // The picker value is an index, not seconds; index 11 is labelled 55.
        mSecPicker.setMaxValue(11);
        
        // Seconds are picked in steps of 5
        String[] sec = new String[12];
        for (int i = 0; i < sec.length; i++) {
            sec[i] = String.valueOf(i*5);
        }
        
        mSecPicker.setDisplayedValues(sec);
        // The leftover seconds become an index, e.g. 135 % 60 = 15, and 15 / 5 = 3, which shows
        // "15". A remainder that is not a multiple of five rounds down, so 17 also lands on index
        // 3.
        mSecPicker.setValue((time % 60)/5);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Add action buttons
        builder.setTitle(R.string.dlg_snooze_title)
        	.setView(v)
               .setPositiveButton(R.string.btn_label_done, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // Send the positive button event back to the host activity
                       int secs = mMinPicker.getValue()*60 + mSecPicker.getValue()*5;
                       // The index is multiplied back by five, e.g. 2 minutes and index 3 give 120
                       // + 15 = 135. The total is zero only when both pickers sit at 0.
                       if (secs > 0) {
                           if (mListener != null) {
                               mListener.onSnoozeOkClicked(SnoozeDialogFragment.this, secs);
                           }
                       } else {
                           // The host is not notified in this case, so no zero-length snooze
                           // reaches it.
                           Toast.makeText(getActivity(), R.string.msg_cant_be_zero, Toast.LENGTH_LONG).show();
                       }
                   }
               })
               .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       SnoozeDialogFragment.this.getDialog().cancel();
                   }
               });
        return builder.create();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the SnoozeDialogListener so we can send events to the host
            mListener = (SnoozeDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement SnoozeDialogListener");
        }
    }
}

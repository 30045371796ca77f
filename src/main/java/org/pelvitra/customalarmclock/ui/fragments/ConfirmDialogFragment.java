/*
 * Shows a two-button confirmation dialog whose message travels in the fragment's arguments bundle,
 * so instances must come from newInstance. The host activity becomes the listener in onAttach,
 * which runs before onCreateDialog builds the dialog. OK hands this fragment to that listener,
 * while Cancel only cancels the dialog.
 */
package org.pelvitra.customalarmclock.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks the user to confirm with a message and reports OK to the host activity.
 */
public class ConfirmDialogFragment extends DialogFragment {
    public interface ConfirmDialogListener {
        void onOkClicked(DialogFragment dialog);
    }

    private static final String KEY_MESSAGE = "KEY_MESSAGE";

    private ConfirmDialogListener mListener;

    public static ConfirmDialogFragment newInstance(String message) {
        ConfirmDialogFragment f = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getArguments().getString(KEY_MESSAGE))
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // Send the positive button event back to the host activity
                       if (mListener != null) {
                           // The listener receives the fragment itself, not the DialogInterface
                           // given to onClick.
                           mListener.onOkClicked(ConfirmDialogFragment.this);
                       }
                   }
               })
               .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // No listener call is made here, so the host is never told about a cancel.
                       ConfirmDialogFragment.this.getDialog().cancel();
                   }
               });
        return builder.create();
    }

    /**
     * The host activity must implement ConfirmDialogListener, or attaching throws a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The rethrow below only adds the activity's name to the message; the exception type
            // stays the same.
            mListener = (ConfirmDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ConfirmDialogListener");
        }
    }
}

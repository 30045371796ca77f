/*
 * Shows a titled list dialog and reports the position of the tapped item to the host activity. The
 * title and the items come from resource ids stored in the fragment arguments, so instances must
 * be made through newInstance for onCreateDialog to find both ids. onAttach stores the host as the
 * listener before the dialog is built, and the click handler passes the tapped index through that
 * reference.
 */
package org.pelvitra.customalarmclock.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.StringRes;

public class ListDialogFragment extends DialogFragment {
    /**
     * Hosts implement this to learn which row was tapped; the position is a zero-based index into
     * the array resource.
     */
    public interface ListDialogListener {
        void onItemClicked(DialogFragment dialog, int itemPosition);
    }
    
    /**
     * Argument keys whose values are resource ids rather than text, so the strings are only looked
     * up when the dialog is built.
     */
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_LIST = "KEY_LIST";

    private ListDialogListener mListener;

    /**
     * The ids go into the arguments bundle rather than constructor fields because the framework
     * restores arguments when it recreates the fragment.
     */
    public static ListDialogFragment newInstance(@StringRes int title, @ArrayRes int array) {
        ListDialogFragment f = new ListDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE, title);
        args.putInt(KEY_LIST, array);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getInt(KEY_TITLE))
                .setItems(args.getInt(KEY_LIST), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Send the item click event back to the host activity
                        if (mListener != null) {
                            // which is the index within the array, so tapping the third entry
                            // reports 2.
                            mListener.onItemClicked(ListDialogFragment.this, which);
                        }
                    }
                });
        
        return builder.create();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the ListDialogListener so we can send events to the host
            mListener = (ListDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ListDialogListener");
        }
    }
}

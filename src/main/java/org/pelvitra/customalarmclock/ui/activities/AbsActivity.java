/*
 * Base activity for the app's screens, with a fixed creation order. It creates the database
 * helper, then lets subclasses load data, set the layout and bind views.
 */
package org.pelvitra.customalarmclock.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.pelvitra.customalarmclock.utils.DBHelper;

public abstract class AbsActivity extends AppCompatActivity {

    protected final int REQUEST_CHOOSE_FILE = 1;
    protected final int REQUEST_RECORD_AUDIO = 2;
    protected static final String TAG = AbsActivity.class.getSimpleName();

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initViews();

    protected DBHelper mDBHelper;

    /**
     * Final, so every subclass keeps this order. mDBHelper exists before initData uses it, and
     * initViews runs after setContentView so that findViewById can find the views.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDBHelper = new DBHelper(this);
        initData(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
    }

}

/*
 * Shows the stored alarms in a list and keeps the scheduled next alarm in step with what the user
 * does. Each time the screen comes back to the front, and after every change, the alarms are
 * reloaded from mDBHelper and passed to AlarmController.setNearestAlarm. Each row shows the
 * alarm's name, its time and the days it rings, plus a checkbox to turn it on or off. Tapping a
 * row opens the alarm's details, and a long press asks whether to delete it. The dialog reports
 * back through onOkClicked, and the tag it was shown under carries the alarm id.
 */
package org.pelvitra.customalarmclock.ui.activities;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.pelvitra.customalarmclock.R;
import org.pelvitra.customalarmclock.model.Alarm;
import org.pelvitra.customalarmclock.model.WeekSchedule;
import org.pelvitra.customalarmclock.ui.fragments.ConfirmDialogFragment;
import org.pelvitra.customalarmclock.utils.AlarmController;
import org.pelvitra.customalarmclock.utils.Constants;
import org.pelvitra.customalarmclock.utils.MyLog;
import org.pelvitra.customalarmclock.utils.TimeUtil;

public class AlarmsActivity extends AbsActivity implements ConfirmDialogFragment.ConfirmDialogListener{
    private TextView mHintView;
    private ListView mListView;

    /**
     * The delete dialog tag is built from this prefix, the separator below and the alarm id, so it
     * looks like "DLG_DELETE_ALARM:42".
     */
    private final String DLG_DELETE_ALARM = "DLG_DELETE_ALARM";
    private final String DLG_DELETE_ALARM_SEPARATOR = ":";

    /**
     * Replaced with a new list on each updateUI; the adapter and the checkbox listener both read
     * this field.
     */
    private ArrayList<Alarm> mAlarms = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarms;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {}

    @Override
    protected void onResume() {
        MyLog.i(TAG, "[onResume]");
        super.onResume();
        updateUI();
        // Runs after updateUI, so the controller gets the list that was just read from the
        // database rather than the one from before the pause.
        AlarmController.getInstance(this).setNearestAlarm(this, mAlarms);
    }

    private void updateUI(){
        // The adapter gets this same list object, so getView reading mAlarms.get(position) matches
        // the adapter's own items.
        mAlarms = mDBHelper.getAlarms();
        ListAdapter adapter = new AlarmAdapter(this, R.layout.alarm_list_item, mAlarms);
        mListView.setAdapter(adapter);
        // With no alarms the hint tells the user how to create one; otherwise it tells them how to
        // delete one.
        if (mAlarms.size() > 0)
            mHintView.setText(R.string.hint_delete_alarm);
        else
            mHintView.setText(R.string.hint_create_alarm);
    }

    @Override
    protected void initViews() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        mHintView = (TextView) findViewById(R.id.tv_hint);
        mListView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void onOkClicked(DialogFragment dialog) {
        //TODO: a more elegant way to pass ids is needed
        String tag = dialog.getTag();
        if (tag.contains(DLG_DELETE_ALARM)) {
            // Splitting "DLG_DELETE_ALARM:42" on ":" gives ["DLG_DELETE_ALARM", "42"], so index 1
            // is the id of the alarm to delete.
            mDBHelper.deleteAlarm(Long.parseLong(tag.split(DLG_DELETE_ALARM_SEPARATOR)[1]));
            updateUI();
            // The list is read again after the delete so the alarm schedule no longer includes the
            // deleted alarm.
            ArrayList<Alarm> alarms = mDBHelper.getAlarms();
            AlarmController.getInstance(this).setNearestAlarm(this, alarms);
        }
    }

    private class AlarmAdapter extends ArrayAdapter{

        private class ViewHolder{
            TextView mNameView;
            TextView mTimeView;
            TextView mDaysView;
            CheckBox mActiveView;
        }
        private String[] mWeek;
        private LayoutInflater mInflater;
        public AlarmAdapter(Context context, int resource, List objects) {
            super(context, resource, objects);
            // mWeek[i] is the label shown for WeekSchedule.DAYS_OF_WEEK[i], so the two arrays must
            // list the days in the same order.
            mWeek = new String[] {getString(R.string.day_mo),
                    getString(R.string.day_tu),
                    getString(R.string.day_we),
                    getString(R.string.day_th),
                    getString(R.string.day_fr),
                    getString(R.string.day_sa),
                    getString(R.string.day_su)};
            mInflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // A new row is built only when there is no recycled view; the holder keeps its
                // child views so later binds skip findViewById.
                convertView = mInflater.inflate(R.layout.alarm_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.mNameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.mTimeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.mDaysView = (TextView) convertView.findViewById(R.id.tv_days);
                holder.mActiveView = (CheckBox) convertView.findViewById(R.id.cbx_active);

                convertView.setTag(holder);
            }
            // This runs for both new and recycled rows, so every field below is written again on
            // each bind.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final Alarm alarm = mAlarms.get(position);
            holder.mNameView.setText(alarm.getName());
            holder.mTimeView.setText(TimeUtil.getTimeString(alarm));

            StringBuilder sb = new StringBuilder();
            HashMap<Integer, Boolean> days = ((WeekSchedule) alarm.getSchedule()).getDays();
            // Only active days are joined, with ", " between them. If only entries 0 and 2 are on,
            // the text is mWeek[0] + ", " + mWeek[2]; with no active days the text is empty.
            for (int i=0; i<WeekSchedule.DAYS_OF_WEEK.length; i++) {
                if (days.get(WeekSchedule.DAYS_OF_WEEK[i])) {
                    if (sb.length() > 0)
                        sb.append(", ");
                    sb.append(mWeek[i]);
                }
            }
            holder.mDaysView.setText(sb.toString());

            CheckBox cbxActive = holder.mActiveView;
            // a recycled view still holds the listener of the alarm it showed before
            cbxActive.setOnCheckedChangeListener(null);
            // The listener has been cleared, so this setChecked triggers nothing; just showing a
            // row never writes to the database.
            cbxActive.setChecked(alarm.isActive());
            cbxActive.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // alarm is the same object that sits in mAlarms, so setNearestAlarm below sees
                    // the new active flag without a reload.
                    alarm.setActive(b);
                    mDBHelper.updateAlarm(alarm);
                    AlarmController.getInstance(AlarmsActivity.this).setNearestAlarm(AlarmsActivity.this, mAlarms);
                }
            });

            // The click and long-click listeners are set on every bind, so a recycled row always
            // acts on the alarm it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(AlarmsActivity.this, AlarmDetailsActivity.class);
                    i.putExtra(Constants.KEY_ID, alarm.getId());
                    startActivity(i);
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    DialogFragment newFragment = ConfirmDialogFragment.newInstance(getString(R.string.dlg_msg_delete_alarm, alarm.getName()));
                    // The alarm id goes into the tag because the dialog callback gets only the
                    // fragment back; onOkClicked parses it from there.
                    newFragment.show(getFragmentManager(), DLG_DELETE_ALARM + DLG_DELETE_ALARM_SEPARATOR + alarm.getId());
                    return true;
                }
            });

            return convertView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_add_alarm:
                // No KEY_ID extra is added here, unlike a row click, which passes the alarm id.
                Intent i = new Intent(this, AlarmDetailsActivity.class);
                startActivity(i);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}

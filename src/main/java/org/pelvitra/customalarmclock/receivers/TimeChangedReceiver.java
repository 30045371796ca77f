/*
 * When its broadcast arrives, it logs the intent's action and reloads the alarms from DBHelper. It
 * passes them to AlarmController.setNearestAlarm, so the pending alarm is recomputed from the
 * stored schedules rather than kept from before.
 */
package org.pelvitra.customalarmclock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import org.pelvitra.customalarmclock.model.Alarm;
import org.pelvitra.customalarmclock.utils.AlarmController;
import org.pelvitra.customalarmclock.utils.DBHelper;
import org.pelvitra.customalarmclock.utils.MyLog;

public class TimeChangedReceiver extends BroadcastReceiver {

    public TimeChangedReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        MyLog.i("TimeChangedReceiver", "onReceive: " + intent.getAction());
        DBHelper dbHelper = new DBHelper(context);
        ArrayList<Alarm> alarms = dbHelper.getAlarms();
        AlarmController.getInstance(context).setNearestAlarm(context, alarms);
    }

}

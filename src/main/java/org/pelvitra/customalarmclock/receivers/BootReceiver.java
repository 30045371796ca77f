/*
 * When its broadcast arrives, it logs the event and loads the alarms DBHelper.getAlarms returns.
 * It then passes that list to AlarmController.setNearestAlarm, so the alarm to schedule is chosen
 * from the stored data.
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

public class BootReceiver extends BroadcastReceiver {

    public BootReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        MyLog.i("BootReceiver", "onReceive");
        DBHelper dbHelper = new DBHelper(context);
        ArrayList<Alarm> alarms = dbHelper.getAlarms();
        AlarmController.getInstance(context).setNearestAlarm(context, alarms);
    }

}

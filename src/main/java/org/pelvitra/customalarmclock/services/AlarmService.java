/*
 * Starts the alarm screen when an alarm intent arrives close to its scheduled time. The service
 * copies the alarm id and repeat count from the incoming intent into a new activity intent.
 * Intents that arrive far from their time are only logged.
 */
package org.pelvitra.customalarmclock.services;

import android.app.IntentService;
import android.content.Intent;

import org.pelvitra.customalarmclock.ui.activities.AlarmClockActivity;
import org.pelvitra.customalarmclock.utils.Constants;
import org.pelvitra.customalarmclock.utils.MyLog;

public class AlarmService extends IntentService {

    public AlarmService() {
        super(AlarmService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MyLog.i("AlarmService", "onHandleIntent start: " + intent.getLongExtra(Constants.KEY_TIMESTAMP, -1));
        // The alarm fires only within 60 seconds either side of its timestamp. A missing timestamp
        // reads as -1, which is far from the current time, so nothing starts.
        if (Math.abs(intent.getLongExtra(Constants.KEY_TIMESTAMP, -1) - System.currentTimeMillis()) < 60 * 1000) {
            MyLog.i("AlarmService", "onHandleIntent start");
            Intent i = new Intent(this, AlarmClockActivity.class);
            i.putExtra(Constants.KEY_ID, intent.getLongExtra(Constants.KEY_ID, -1));
            i.putExtra(Constants.KEY_REPEAT, intent.getIntExtra(Constants.KEY_REPEAT, 0));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        else {
            MyLog.i("AlarmService", "onHandleIntent NOT start");
        }
    }




}

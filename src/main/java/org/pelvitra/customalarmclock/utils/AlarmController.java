/*
 * Schedules one system alarm that starts AlarmService for the nearest active alarm.
 * setNearestAlarm picks the active alarm with the smallest next time and passes it to setAlarm
 * with repeat 1, or cancels when no alarm is active. setAlarm and cancelAlarm both build a service
 * PendingIntent with request code 0, so at most one alarm is scheduled and each call replaces the
 * previous one. The controller is a lazily created singleton that holds the AlarmManager.
 */
package org.pelvitra.customalarmclock.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.pelvitra.customalarmclock.model.Alarm;
import org.pelvitra.customalarmclock.services.AlarmService;

public class AlarmController {

    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static AlarmController INSTANCE;

    private AlarmManager mAlarmManager;

    /**
     * Only the context from the first getInstance call is used to look up the AlarmManager.
     */
    private AlarmController(Context context) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static AlarmController getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AlarmController(context);
        }
        return INSTANCE;
    }

    /**
     * The repeat value counts firings: 1 schedules the alarm's next regular time, and above 1 uses
     * the snooze delay when one is set. The id, timestamp and repeat extras let AlarmService load
     * the alarm and know which attempt this is.
     */
    public void setAlarm(Context context, Alarm alarm, int repeat) {
        MyLog.i(getClass().getSimpleName(), "[setAlarm] alarm: " + alarm.getName());
        MyLog.i(getClass().getSimpleName(), "[setAlarm] time: " + TimeUtil.getHourAndMinute(alarm.getTime())[0] + ":" + TimeUtil.getHourAndMinute(alarm.getTime())[1]);
        long time = alarm.getNextTime();
        // if repeat request and snooze is set - set snooze time
        if (repeat > 1 && alarm.getSnooze() > 0) {
            // Snooze is in seconds, so a snooze of 300 with repeat 2 fires at now + 300000 ms.
            time = System.currentTimeMillis() + alarm.getSnooze() * 1000;
        }
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra(Constants.KEY_ID, alarm.getId());
        intent.putExtra(Constants.KEY_TIMESTAMP, time);
        intent.putExtra(Constants.KEY_REPEAT, repeat);
        MyLog.i(getClass().getSimpleName(), "[setAlarm] time: " + time);
        // FLAG_CANCEL_CURRENT with fixed request code 0 drops any earlier pending intent, so the
        // service always receives the newest extras.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when it fires.
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    /**
     * Extras play no part in PendingIntent matching, so this cancels whatever setAlarm last
     * scheduled.
     */
    private void cancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mAlarmManager.cancel(pendingIntent);
    }

    public void setNearestAlarm(Context context, List<Alarm> alarms) {
        MyLog.i(getClass().getSimpleName(), "[setNearestAlarm]");
        Alarm nearest = null;
        for (Alarm alarm: alarms) {
            MyLog.i(getClass().getSimpleName(), "[setNearestAlarm] alarm: " + alarm.getName());
            MyLog.i(getClass().getSimpleName(), "[setNearestAlarm] time: " + TimeUtil.getHourAndMinute(alarm.getTime())[0] + ":" + TimeUtil.getHourAndMinute(alarm.getTime())[1]);
            MyLog.i(getClass().getSimpleName(), "[setNearestAlarm] alarm.isActive(): " + alarm.isActive());
            // Inactive alarms are skipped. Because the comparison is strict, the earlier alarm in
            // the list wins a tie.
            if (alarm.isActive() && (nearest == null || alarm.getNextTime() < nearest.getNextTime())) {
                nearest = alarm;
            }
        }
        if (nearest != null) {
            // Repeat 1 marks the first firing, so the snooze branch in setAlarm is never taken
            // here.
            setAlarm(context, nearest, 1);
        } else {
            cancelAlarm(context);
        }
    }

}

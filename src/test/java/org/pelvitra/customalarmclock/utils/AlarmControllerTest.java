/*
 * Checks that the controller, given a list of alarms, schedules only the nearest active one as an
 * RTC_WAKEUP alarm with the AlarmManager, whose operation starts the alarm service with the
 * alarm's id, trigger time and a repeat of 1.
 */
package org.pelvitra.customalarmclock.utils;

import android.app.AlarmManager;
import android.content.Intent;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.pelvitra.customalarmclock.DeviceTestBase;
import org.pelvitra.customalarmclock.model.Alarm;
import org.pelvitra.customalarmclock.services.AlarmService;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AlarmControllerTest extends DeviceTestBase {

    /**
     * Stores an alarm at the wall-clock hour and minute the given number of minutes from now,
     * seconds dropped; e.g. at 10:15:40, 60 gives 11:15.
     */
    private Alarm inMinutes(int minutes) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        Alarm alarm = new Alarm();
        alarm.setTime(TimeUtil.getMillis(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        return db.addAlarm(alarm);
    }

    @Test
    public void schedulesNearestActiveAlarmForAlarmService() {
        Alarm later = inMinutes(120);
        Alarm nearest = inMinutes(60);
        // This alarm is the soonest but inactive, so the controller must skip it; the flag is set
        // after storing.
        Alarm inactive = inMinutes(30).setActive(false);
        // The list is not in time order, so the pick has to come from the times, not the
        // positions.
        AlarmController.getInstance(app).setNearestAlarm(app, Arrays.asList(later, inactive, nearest));

        ShadowAlarmManager.ScheduledAlarm scheduled = scheduled();
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type);
        assertEquals(nearest.getNextTime(), scheduled.triggerAtTime);
        Intent intent = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), intent.getComponent().getClassName());
        assertEquals(nearest.getId(), intent.getLongExtra("id", -1));
        assertEquals(nearest.getNextTime(), intent.getLongExtra("timestamp", -1));
        assertEquals(1, intent.getIntExtra("repeat", -1));
    }
}

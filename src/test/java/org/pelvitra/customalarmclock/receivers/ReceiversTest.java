/*
 * Sends each boot and clock-change broadcast in turn and checks that the app's receivers put the
 * next ring of the single active stored alarm into the AlarmManager.
 */
package org.pelvitra.customalarmclock.receivers;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.pelvitra.customalarmclock.DeviceTestBase;
import org.pelvitra.customalarmclock.model.Alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ReceiversTest extends DeviceTestBase {

    @Test
    public void bootAndClockChangesScheduleNearestStoredAlarm() {
        // The inactive alarm is stored first, so a match shows that inactive alarms are passed
        // over, not simply that the first row is taken.
        db.addAlarm(new Alarm().setActive(false));
        Alarm active = db.addAlarm(new Alarm());
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
            assertNull(scheduled());
            app.sendBroadcast(new Intent(action));
            idle(0);
            assertEquals(action, active.getNextTime(), scheduled().triggerAtTime);
            // Cancelling empties the AlarmManager, so each action starts from nothing, as the
            // assertNull at the top of the loop checks.
            alarmManager.cancel(scheduled().operation);
        }
    }
}

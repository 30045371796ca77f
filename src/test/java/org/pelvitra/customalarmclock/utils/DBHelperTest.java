/*
 * Round-trips alarms through the database helper. The columns helper flattens every stored field
 * into one string, serializing the schedule and voice to JSON so that nested objects compare by
 * content. The first test saves an alarm with every field set and compares it with both the
 * single-alarm reader and the list reader. The second shows that update inserts when the alarm has
 * no id and replaces the row when it has one.
 */
package org.pelvitra.customalarmclock.utils;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.pelvitra.customalarmclock.DeviceTestBase;
import org.pelvitra.customalarmclock.model.Alarm;
import org.pelvitra.customalarmclock.model.WeekSchedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DBHelperTest extends DeviceTestBase {

    @Test
    public void everyColumnRoundTripsThroughBothReaders() {
        // Every field gets a set value, e.g. a fractional volume of 0.25 and a snooze of 125, so a
        // column that is not written or read back changes the string.
        Alarm alarm = new Alarm().setName("N").setSound("/s.mp3").setVolume(0.25f).setText("T")
                .setActive(false).setVolumeMode(Alarm.VOLUME_SIN).setSnooze(125).setRepeat(4).speakTime(true);
        alarm.setTime(TimeUtil.getMillis(6, 45));
        ((WeekSchedule) alarm.getSchedule()).setDay(Calendar.MONDAY, false);
        alarm.getVoice().setPitch(1.1f);
        alarm.getVoice().setSpeechRate(0.9f);
        long id = db.addAlarm(alarm).getId();
        assertEquals(columns(alarm), columns(db.getAlarm(id)));
        // Index 0 relies on this alarm being the first one the list reader returns.
        assertEquals(columns(alarm), columns(db.getAlarms().get(0)));
    }

    private static String columns(Alarm alarm) {
        Gson gson = new Gson();
        // The list's toString gives one bracketed, comma-separated line, so a failed match shows
        // which column differs.
        return Arrays.asList(alarm.getId(), alarm.getName(), gson.toJson(alarm.getSchedule()), alarm.getSound(),
                alarm.getVolume(), alarm.getText(), gson.toJson(alarm.getVoice()), alarm.isActive(),
                alarm.getVolumeMode(), alarm.getSnooze(), alarm.getRepeat(), alarm.speakTime()).toString();
    }

    @Test
    public void updateWithoutIdInsertsAndWithIdReplaces() {
        Alarm alarm = db.updateAlarm(new Alarm().setName("A"));
        // The returned alarm carries the new row id, which must be positive.
        assertTrue(alarm.getId() > 0);
        db.updateAlarm(alarm.setName("B"));
        // A second update with that id must not add a row.
        assertEquals(1, db.getAlarms().size());
        assertEquals("B", db.getAlarm(alarm.getId()).getName());
    }
}

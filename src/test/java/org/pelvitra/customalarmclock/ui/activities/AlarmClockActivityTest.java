/*
 * Drives the ringing screen directly. ring builds it from an alarm id and a repeat count. snooze
 * presses the snooze button, tears the screen down and reads the repeat count from the intent the
 * app left in the AlarmManager. Each test then checks what is scheduled next, or which media
 * objects are left.
 */
package org.pelvitra.customalarmclock.ui.activities;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.pelvitra.customalarmclock.DeviceTestBase;
import org.pelvitra.customalarmclock.R;
import org.pelvitra.customalarmclock.model.Alarm;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmClockActivityTest extends DeviceTestBase {

    private ActivityController<AlarmClockActivity> ring(Alarm alarm, int repeat) {
        Intent intent = new Intent(app, AlarmClockActivity.class)
                .putExtra("id", alarm.getId()).putExtra("repeat", repeat);
        return Robolectric.buildActivity(AlarmClockActivity.class, intent).setup();
    }

    /** Snoozes the ringing alarm and tells the repeat count of what is scheduled next. */
    private int snooze(Alarm alarm, int repeat) {
        ActivityController<AlarmClockActivity> screen = ring(alarm, repeat);
        screen.get().findViewById(R.id.btn_snooze).performClick();
        // The screen is taken through pause, stop and destroy before the schedule is read, so
        // anything the app does while closing has already happened.
        screen.pause().stop().destroy();
        return shadowOf(scheduled().operation).getSavedIntent().getIntExtra("repeat", -1);
    }

    @Test
    public void snoozeRingsAgainAfterSnoozeLengthUntilRepeatsAreUsedUp() {
        Alarm alarm = db.addAlarm(new Alarm().setSnooze(90).setRepeat(2));
        long before = System.currentTimeMillis();
        // With a 90 s snooze and 2 repeats, snoozing ring 1 schedules ring 2 for 90 s after a
        // moment that lies between the start and the end of the snooze.
        assertEquals(2, snooze(alarm, 1));
        ShadowAlarmManager.ScheduledAlarm next = scheduled();
        assertTrue(next.triggerAtTime >= before + 90000 && next.triggerAtTime <= System.currentTimeMillis() + 90000);
        assertEquals(alarm.getId(), shadowOf(next.operation).getSavedIntent().getLongExtra("id", -1));

        // Snoozing the last allowed ring (2 of 2) schedules the alarm's normal next time instead,
        // with the count back at 1.
        assertEquals(1, snooze(alarm, 2));
        assertEquals(alarm.getNextTime(), scheduled().triggerAtTime);

        db.updateAlarm(alarm.setRepeat(0));
        // With repeat set to 0, snoozing ring 5 still schedules ring 6.
        assertEquals(6, snooze(alarm, 5));
    }

    @Test
    public void snoozeBeforeSoundStartsSnoozesAndStartsNothingLater() {
        Alarm alarm = db.addAlarm(new Alarm().setText("Wake up"));
        // Frames come at the clock's pace, so the screen is up for less than two seconds.
        ShadowChoreographer.setPaused(true);
        assertEquals(2, snooze(alarm, 1));
        idle(2000);
        // Two seconds after the snooze no speech engine has been made, so nothing the screen had
        // delayed starts once it is gone.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void soundFileThatCannotBeOpenedLeavesNoPlayerBehind() throws IOException {
        File sound = new File(app.getFilesDir(), "broken.3gp");
        sound.createNewFile();
        // Makes setting this path as a data source throw IOException, as a file that cannot be
        // opened would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(sound.getPath()), new IOException());
        ShadowChoreographer.setPaused(true);
        ring(db.addAlarm(new Alarm().setSound(sound.getPath())), 1);
        idle(2000);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The player that failed to open its file must end up released, in state END.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void longPressOnDismissSchedulesNearestAlarm() {
        Alarm alarm = db.addAlarm(new Alarm().setRepeat(3));
        ActivityController<AlarmClockActivity> screen = ring(alarm, 1);
        // A long press on dismiss, not a plain click, is what finishes the screen here.
        screen.get().findViewById(R.id.btn_dismiss).performLongClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // Dismissing ring 1 of 3 does not continue the repeats. The alarm's normal next time is
        // scheduled, with the count reset to 1.
        assertEquals(alarm.getNextTime(), scheduled().triggerAtTime);
        assertEquals(1, shadowOf(scheduled().operation).getSavedIntent().getIntExtra("repeat", -1));
    }
}

/*
 * Follows one alarm from the AlarmManager through AlarmService to the ringing screen, and checks
 * that a stale intent starts nothing. The first test takes the intent that setNearestAlarm
 * scheduled, stamps it with the current time and runs it through the service. It then builds the
 * activity the service started and drives it frame by frame with idle, playing the speech engine's
 * part by hand.
 */
package org.pelvitra.customalarmclock.services;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.pelvitra.customalarmclock.DeviceTestBase;
import org.pelvitra.customalarmclock.R;
import org.pelvitra.customalarmclock.model.Alarm;
import org.pelvitra.customalarmclock.ui.activities.AlarmClockActivity;
import org.pelvitra.customalarmclock.utils.AlarmController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmServiceTest extends DeviceTestBase {

    /**
     * The ringing screen's background must be a ColorDrawable, or this cast throws
     * ClassCastException.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void scheduledIntentOpensRingingScreenThatShowsPlaysAnimatesAndSpeaks() {
        Alarm alarm = db.addAlarm(new Alarm().setText("Wake up"));
        AlarmController.getInstance(app).setNearestAlarm(app, db.getAlarms());
        // The scheduled PendingIntent's saved intent is the one the AlarmManager would deliver.
        Intent intent = shadowOf(scheduled().operation).getSavedIntent();
        // The AlarmManager hands the intent on at its time.
        intent.putExtra("timestamp", System.currentTimeMillis());
        // onHandleIntent is called directly, so the service's work runs on the test thread and its
        // effects can be checked at once.
        Robolectric.buildIntentService(AlarmService.class, intent).create().get().onHandleIntent(intent);

        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(alarm.getId(), screen.getLongExtra("id", -1));
        // A scheduled ring is the first of its repeats, so the screen is started with repeat 1.
        assertEquals(1, screen.getIntExtra("repeat", -1));
        // Frames come at the clock's pace, not all at once.
        ShadowChoreographer.setPaused(true);
        AlarmClockActivity activity = Robolectric.buildActivity(AlarmClockActivity.class, screen).setup().get();
        assertEquals("Wake up", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        View layout = activity.findViewById(R.id.layout_main);
        int first = color(layout);
        idle(300);
        // After 300 ms of frames the background colour has changed, which shows that it is
        // animated.
        assertNotEquals(first, color(layout));

        idle(2000);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test reports the speech engine ready at about 2.3 s. Only after this is the bell
        // expected to be playing.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(R.raw.classic_bell, player.getSourceResId());
        // The alarm has no sound file of its own, so the built-in classic_bell resource plays.
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        idle(2000);
        assertEquals("Wake up", shadowOf(tts).getLastSpokenText());
        // Finishing the utterance with id phrase_1 is expected to close the screen. idle(0) runs
        // the work this posts.
        shadowOf(tts).getUtteranceProgressListener().onDone("phrase_1");
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void intentOutsideSixtySecondsOfNowOpensNothing() {
        Intent intent = new Intent(app, AlarmService.class)
                .putExtra("id", 1L).putExtra("timestamp", System.currentTimeMillis() - 61000);
        Robolectric.buildIntentService(AlarmService.class, intent).create().get().onHandleIntent(intent);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

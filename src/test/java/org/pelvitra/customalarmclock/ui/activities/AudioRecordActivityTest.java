/*
 * Drives the audio recording screen under Robolectric, both alone and as launched from the alarm
 * details screen. One test swaps in a recorder shadow whose prepare fails and checks that pressing
 * record leaves the status view hidden. The other follows the full path: the details screen picks
 * the output path, the recorder records, stops and plays that file, and its OK result goes back to
 * the details screen, which saves the path as the alarm sound. The database, application and
 * player shadow come from the base class.
 */
package org.pelvitra.customalarmclock.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;

import java.io.IOException;

import org.junit.Test;
import org.pelvitra.customalarmclock.DeviceTestBase;
import org.pelvitra.customalarmclock.R;
import org.pelvitra.customalarmclock.model.Alarm;
import org.pelvitra.customalarmclock.utils.FileUtil;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AudioRecordActivityTest extends DeviceTestBase {

    /** The device's recorder when the output file cannot be opened for writing. */
    @Implements(MediaRecorder.class)
    public static class UnwritableRecorder extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void prepare() {
            // IOException is checked and prepare declares none, so it is thrown through the
            // generic helper with E inferred as RuntimeException, which the compiler accepts.
            AudioRecordActivityTest.<RuntimeException>sneakyThrow(new IOException("read-only"));
        }
    }

    /**
     * The cast to E is erased at run time, so the original checked exception leaves unchanged and
     * needs no wrapping.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Exception> void sneakyThrow(Exception e) throws E {
        throw (E) e;
    }

    @Test
    @Config(shadows = UnwritableRecorder.class)
    public void recorderThatCannotPrepareDoesNotStart() {
        Intent record = new Intent(app, AudioRecordActivity.class).putExtra("path", "/read-only/a.3gp");
        AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class, record).setup().get();
        recorder.findViewById(R.id.btn_record).performClick();
        // The status view turns visible only once recording starts, so staying INVISIBLE shows
        // that the failed prepare stopped the start.
        assertEquals(View.INVISIBLE, recorder.findViewById(R.id.tv_status).getVisibility());
    }

    @Test
    public void recordsToGivenPathPlaysItAndOkGivesItToAlarm() {
        long id = db.addAlarm(new Alarm()).getId();
        Intent open = new Intent(app, AlarmDetailsActivity.class).putExtra("id", id);
        AlarmDetailsActivity details = Robolectric.buildActivity(AlarmDetailsActivity.class, open).setup().get();
        details.findViewById(R.id.btn_rec).performClick();
        // The path is read from the intent the details screen launched, not made up by the test,
        // so the test can check where the screen puts new recordings.
        Intent record = shadowOf(details).getNextStartedActivityForResult().intent;
        String path = record.getStringExtra("path");
        assertTrue(path.startsWith(FileUtil.getAudioDirectory(app).getPath()));

        AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class, record).setup().get();
        View status = recorder.findViewById(R.id.tv_status);
        assertEquals(View.INVISIBLE, status.getVisibility());
        recorder.findViewById(R.id.btn_record).performClick();
        // The recorder is held in a field the test cannot reach directly, so it is read by
        // reflection to get at its shadow's output path and state.
        MediaRecorder mediaRecorder = ReflectionHelpers.getField(recorder, "mRecorder");
        ShadowMediaRecorder shadowRecorder = shadowOf(mediaRecorder);
        assertEquals(path, shadowRecorder.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        assertEquals(View.VISIBLE, status.getVisibility());
        recorder.findViewById(R.id.btn_stop).performClick();
        // After stop the recorder must be released as well as stopped, and the status view hidden
        // again.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
        assertEquals(View.INVISIBLE, status.getVisibility());

        recorder.findViewById(R.id.btn_play).performClick();
        assertEquals(DataSource.toDataSource(path), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        recorder.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());

        // The same request intent is handed back with the recorder's result, as the system would
        // deliver it to the details screen.
        shadowOf(details).receiveResult(record, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        details.findViewById(R.id.btn_save).performClick();
        assertEquals(path, db.getAlarm(id).getSound());
    }
}

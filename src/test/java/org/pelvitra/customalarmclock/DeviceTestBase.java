package org.pelvitra.customalarmclock;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.pelvitra.customalarmclock.utils.AlarmController;
import org.pelvitra.customalarmclock.utils.DBHelper;
import org.pelvitra.customalarmclock.utils.TtsController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part for the app's tests: each test is a new process with its own database,
 * and the device knows every sound (1.5 s long).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected DBHelper db;
    /** The last media player that the app made. */
    protected ShadowMediaPlayer player;

    @Before
    public void newProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[] {AlarmController.class, TtsController.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        db = new DBHelper(app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    /** The alarm that the AlarmManager holds, or null. */
    protected ShadowAlarmManager.ScheduledAlarm scheduled() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** Lets the clock run a frame (16 ms) at a time, as on the device. */
    protected static void idle(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long step = 0; step < millis; step += 16) {
            looper.idleFor(Math.min(16, millis - step), TimeUnit.MILLISECONDS);
        }
        looper.idle();
    }
}

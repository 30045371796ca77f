/*
 * Checks when the text-to-speech controller calls its completion callback: only after the last
 * utterance of a speak call is done. With the time spoken, it speaks the alarm text, a silence and
 * the current time; without it, just the text. Utterance ids carry a number that grows with each
 * call.
 */
package org.pelvitra.customalarmclock.utils;

import android.speech.tts.UtteranceProgressListener;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.pelvitra.customalarmclock.DeviceTestBase;
import org.pelvitra.customalarmclock.model.Alarm;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TtsControllerTest extends DeviceTestBase {

    @Test
    public void completionIsReportedAfterTimeWhenSpokenElseAfterText() {
        TtsController tts = TtsController.getInstance();
        // Initialized with no listener; the engine instance it creates is then read from the
        // shadow.
        tts.init(app, null);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        AtomicInteger completed = new AtomicInteger();
        Alarm alarm = new Alarm().setText("Hi").speakTime(true);

        tts.speak(alarm, completed::incrementAndGet);
        assertEquals(Arrays.asList("Hi", TimeUtil.getNowTimeString()), engine.getSpokenTextList());
        UtteranceProgressListener listener = engine.getUtteranceProgressListener();
        listener.onDone("phrase_1");
        // Finishing the phrase and the silence must not fire the callback while the time is still
        // pending.
        listener.onDone("silence_1");
        assertEquals(0, completed.get());
        listener.onDone("time_1");
        assertEquals(1, completed.get());

        // With speakTime off the phrase is the last utterance, and the counter rises from 1 to 2.
        tts.speak(alarm.speakTime(false), completed::incrementAndGet);
        engine.getUtteranceProgressListener().onDone("phrase_2");
        assertEquals(2, completed.get());
    }
}

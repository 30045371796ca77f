/*
 * Wraps one shared TextToSpeech engine that speaks either free text or an alarm's message followed
 * by the current time. init must be called, and the engine reported ready through its
 * OnInitListener, before either speak method is used. shutdown releases the engine. For an alarm,
 * utterance ids are prefixed by kind, so onDone can detect the final part and notify the caller
 * once.
 */
package org.pelvitra.customalarmclock.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import java.util.HashMap;

import org.pelvitra.customalarmclock.model.Alarm;
import org.pelvitra.customalarmclock.model.Voice;

public class TtsController {

    /**
     * Utterance ids are built as prefix + "_" + current millis, and onDone tells them apart with
     * contains.
     */
    private static final String UTTERANCE_TIME = "time";
    private static final String UTTERANCE_ALARM = "phrase";
    private static final String UTTERANCE_TEXT = "text";
    private static final String UTTERANCE_SILENCE = "silence";

    private static TtsController mInstance;
    private TextToSpeech mTextToSpeech;
    private OnUtteranceProgressListener mListener;

    private TtsController() {}

    public static TtsController getInstance() {
        if (mInstance == null) {
            mInstance = new TtsController();
        }
        return mInstance;
    }

    /**
     * The engine initialises asynchronously, and the listener's onInit reports when speaking can
     * start.
     */
    public void init(Context context, TextToSpeech.OnInitListener listener) {
        mTextToSpeech = new TextToSpeech(context, listener);
    }

    public void shutdown() {
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
        }
    }

    /**
     * QUEUE_FLUSH drops any speech already queued. Pitch and rate stay set on the engine for later
     * calls.
     */
    public void speak(String text, float volume, float pitch, float speechRate) {
        mTextToSpeech.setPitch(pitch);
        mTextToSpeech.setSpeechRate(speechRate);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(volume));
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_TEXT + "_" + System.currentTimeMillis());
        mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }

    public void speak(final Alarm alarm, final OnUtteranceProgressListener listener) {
        mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {}
            @Override
            public void onDone(String utteranceId) {
                // Completion is reported after the time utterance when speakTime is on, otherwise
                // after the message. With empty text and speakTime off, nothing is spoken and the
                // listener is never called.
                if ((utteranceId.contains(UTTERANCE_TIME) || (utteranceId.contains(UTTERANCE_ALARM) && !alarm.speakTime())) && listener != null) {
                    listener.onUtteranceCompleted();
                }
            }
            @Override
            public void onError(String utteranceId) {}
        });
        Voice voice = alarm.getVoice();
        mTextToSpeech.setPitch(voice.getPitch());
        mTextToSpeech.setSpeechRate(voice.getSpeechRate());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(voice.getVolume()));
        String text = alarm.getText();
        if (!TextUtils.isEmpty(text)) {
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_ALARM + "_" + System.currentTimeMillis());
            // Flushes earlier speech. The silence and time parts that follow use QUEUE_ADD so they
            // play after this message.
            mTextToSpeech.speak(alarm.getText(), TextToSpeech.QUEUE_FLUSH, params);
        }
        if (alarm.speakTime()) {
            // The same params map is reused, and the utterance id is overwritten before each
            // queued item so every item has its own id.
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_SILENCE + "_" + System.currentTimeMillis());
            // Inserts a one-second pause between the message and the spoken time.
            mTextToSpeech.playSilence(1000, TextToSpeech.QUEUE_ADD, params);
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_TIME + "_" + System.currentTimeMillis());
            // Speaks the time at the moment of the call in the short localized format.
            mTextToSpeech.speak(TimeUtil.getNowTimeString(), TextToSpeech.QUEUE_ADD, params);
        }
    }

    /**
     * Callback that tells the caller an alarm's queued speech has finished.
     */
    public interface OnUtteranceProgressListener {
        public void onUtteranceCompleted();
    }

}

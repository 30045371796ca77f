/*
 * Holds one alarm's settings and plays it. Scheduling is delegated to an AbsSchedule, which is a
 * WeekSchedule unless setSchedule replaces it. startPlaying saves the ringer mode and forces it to
 * normal, then plays the sound from a file path or a raw resource and starts a volume modulation
 * animator. When playback ends, complete releases the player and speaks the text or time through
 * TtsController if either is set. It then notifies the AlarmListener and restores the ringer mode.
 * stopPlaying is the early-exit path, which tears down the same state and can still trigger
 * speech.
 */
package org.pelvitra.customalarmclock.model;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.animation.CycleInterpolator;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.pelvitra.customalarmclock.utils.TtsController;

@SuppressWarnings({"deprecation", "unused"})
public class Alarm {

    // Marks int values meant to be one of the three VOLUME_ constants below.
    public @interface VolumeMode {}
    public static final int VOLUME_CONSTANT = 101;
    public static final int VOLUME_INCREASE = 102;
    public static final int VOLUME_SIN = 103;

    // Stays -1 until setId assigns a value.
    private long mId = -1L;
    private String mName;
    private AbsSchedule mSchedule;
    private String mSound = "classic_bell";
    private String mText;
    private boolean mIsActive = true;
    // Passed straight to MediaPlayer.setVolume, whose scale runs from 0.0 to 1.0.
    private float mVolume = 0.5f;
    @VolumeMode private int mVolumeMode = VOLUME_CONSTANT;
    private int mSnooze = 60;
    // Filled by startPlaying and written back by complete or stopPlaying.
    private int mSavedRingerMode = AudioManager.RINGER_MODE_NORMAL;
    private Voice mVoice;
    private int mRepeat;
    private MediaPlayer mMediaPlayer;
    private boolean mSpeakTime;
    private ValueAnimator mVolumeModulation;
    // Null until startPlaying runs; stopPlaying uses this to tell whether playback ever began.
    private AudioManager mAudioManager;
    private AlarmListener mListener;


    @SuppressWarnings("deprecation")
    public static Alarm newAlarm() {
        HashMap<Integer, Boolean> days = new HashMap<>();
        days.put(Calendar.MONDAY, true);
        days.put(Calendar.TUESDAY, true);
        days.put(Calendar.WEDNESDAY, true);
        days.put(Calendar.THURSDAY, true);
        days.put(Calendar.FRIDAY, true);
        days.put(Calendar.SATURDAY, true);
        days.put(Calendar.SUNDAY, true);
        // The name is the only field set here; the default WeekSchedule from the constructor
        // already enables all seven days.
        return new Alarm().setName("New Alarm");
    }

    // The schedule starts at the current time, with every day enabled.
    public Alarm() {
        mSchedule = new WeekSchedule();
        mVoice = new Voice();
    }

    public long getId() {
        return mId;
    }

    public Alarm setId(long id) {
        mId = id;
        return this;
    }

    public String getName() {
        return mName;
    }

    public Alarm setName(String name) {
        mName = name;
        return this;
    }

    public AbsSchedule getSchedule() {
        return mSchedule;
    }

    public Alarm setSchedule(AbsSchedule schedule) {
        mSchedule = schedule;
        return this;
    }

    public String getSound() {
        return mSound;
    }

    public Alarm setSound(String sound) {
        mSound = sound;
        return this;
    }

    public String getText() {
        return mText;
    }

    public Alarm setText(String text) {
        mText = text;
        return this;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public Alarm setActive(boolean isActive) {
        mIsActive = isActive;
        return this;
    }

    @Override
    public String toString() {
        return mName;
    }

    // WeekSchedule returns -1 here when no day is enabled.
    public long getNextTime() {
        return getSchedule().getNextTime();
    }

    public long getTime() {
        return getSchedule().getTime();
    }

    public void setTime(long time) {
        getSchedule().setTime(time);
    }

    public Voice getVoice() {
        return mVoice;
    }

    public Alarm setVoice(Voice voice) {
        this.mVoice = voice;
        return this;
    }

    public float getVolume() {
        return mVolume;
    }

    public Alarm setVolume(float volume) {
        mVolume = volume;
        return this;
    }

    @VolumeMode
    public int getVolumeMode() {
        return mVolumeMode;
    }

    public Alarm setVolumeMode(@VolumeMode int volumeMode) {
        mVolumeMode = volumeMode;
        return this;
    }

    public int getSnooze() {
        return mSnooze;
    }

    public Alarm setSnooze(int snooze) {
        mSnooze = snooze;
        return this;
    }

    public int getRepeat() {
        return mRepeat;
    }

    public Alarm setRepeat(int repeat) {
        mRepeat = repeat;
        return this;
    }

    public void setListener(AlarmListener listener) {
        mListener = listener;
    }

    public void startPlaying(Context context) {
        // mAudioManager must be set before complete runs, because complete uses it without a null
        // check.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mSavedRingerMode = mAudioManager.getRingerMode();
        // The previous mode was saved on the line above, so it can be restored once playback ends
        // or is stopped.
        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        String sound = getSound();
        // A null or empty sound falls back to the built-in default name.
        if (TextUtils.isEmpty(sound)) sound = "classic_bell";
        // A sound is either a file path or the name of a raw resource
        if (new File(sound).exists()) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mMediaPlayer.setDataSource(sound);
                // The completion listener is attached only once the file is prepared, and playback
                // starts from that callback.
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                complete();
                            }
                        });
                        mp.start();
                    }
                });
                mMediaPlayer.prepareAsync();
                // Modulation starts before preparation finishes, so VOLUME_CONSTANT sets the
                // volume on a player that has not started yet.
                startVolumeModulation();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } else {
            Resources res = context.getResources();
            // getIdentifier returns 0 when no raw resource has this name, which skips to the final
            // line.
            int id = res.getIdentifier(sound, "raw", context.getPackageName());
            if (id != 0) {
                mMediaPlayer = MediaPlayer.create(context.getApplicationContext(), id);
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        complete();
                    }
                });
                mMediaPlayer.start();
                startVolumeModulation();
                return;
            }
        }

        // Reached when no player could be set up; animator updates then find mMediaPlayer null and
        // change nothing.
        startVolumeModulation();
    }

    // Runs from the player's completion listener when the sound reaches its end.
    private void complete() {
        // ValueAnimator.end() jumps to the final value and fires one last update, so the player
        // gets that volume just before it is released.
        stopVolumeModulation();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // With text or time to speak, the listener is notified after the utterance finishes;
        // otherwise it is notified at once.
        if (!TextUtils.isEmpty(getText()) || speakTime()) {
            TtsController.getInstance().speak(this, new TtsController.OnUtteranceProgressListener() {
                @Override
                public void onUtteranceCompleted() {
                    if (mListener != null) mListener.onAlarmCompleted();
                }
            });
        } else if (mListener != null) mListener.onAlarmCompleted();
        // Restored right after speech is requested, without waiting for the speech to finish.
        mAudioManager.setRingerMode(mSavedRingerMode);
    }

    // Stopped by the user rather than by reaching the end. When speech is not wanted, there is
    // nothing to say or playing never started, the listener is still called directly, so callers
    // always get a callback when one is given.
    public void stopPlaying(boolean playText, TtsController.OnUtteranceProgressListener listener) {
        stopVolumeModulation();
        // Only restored if startPlaying ran; otherwise mSavedRingerMode still holds its default.
        if (mAudioManager != null) mAudioManager.setRingerMode(mSavedRingerMode);
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The mAudioManager check limits speech to alarms that actually started playing.
        if (playText && mAudioManager != null && (!TextUtils.isEmpty(getText()) || speakTime())) {
            TtsController.getInstance().speak(this, listener);
        } else if (listener != null) listener.onUtteranceCompleted();
    }

    private void startVolumeModulation() {
        // There is no default branch, so an unknown mode leaves the player at its own default
        // volume.
        switch (getVolumeMode()) {
            case VOLUME_CONSTANT:
                if (mMediaPlayer != null) mMediaPlayer.setVolume(getVolume(), getVolume());
                break;
            case VOLUME_INCREASE:
                long duration = 5000;
                // VOLUME_INCREASE ramps from 0 to the set volume over 5 s; the animator then stays
                // at its last value.
                mVolumeModulation = ValueAnimator.ofFloat(0, getVolume());
                mVolumeModulation.setDuration(duration);
                // Exponential rise from 0 to 1
                mVolumeModulation.setInterpolator(new TimeInterpolator() {
                    @Override
                    public float getInterpolation(float input) {
                        // This maps 0 to 0 and 1 to 1; at the midpoint it gives (3.162 - 1) / 9 ≈
                        // 0.24, so a volume of 0.5 is only at about 0.12 after 2.5 s.
                        return (float) ((Math.pow(10, input) - 1) / 9);
                    }
                });
                mVolumeModulation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float volume = (float) animation.getAnimatedValue();
                        if (mMediaPlayer != null) mMediaPlayer.setVolume(volume, volume);
                    }
                });
                mVolumeModulation.start();
                break;
            case VOLUME_SIN:
                long duration2 = 120000;
                float cycleMillis = 4000;
                // The range is only half the volume because the listener adds the other half back.
                mVolumeModulation = ValueAnimator.ofFloat(0, getVolume() / 2);
                mVolumeModulation.setDuration(duration2);
                // CycleInterpolator yields sin(2π·cycles·t) in [-1, 1]; here cycles = 120000 /
                // 4000 = 30, one every 4 s.
                mVolumeModulation.setInterpolator(new CycleInterpolator(duration2 / cycleMillis));
                mVolumeModulation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float volume = (float) animation.getAnimatedValue();
                        // The animated value spans [-v/2, v/2], and the offset shifts it to [0,
                        // v]; for a volume of 0.8 the sound swings between 0 and 0.8.
                        volume = volume + getVolume() / 2;
                        if (mMediaPlayer != null) mMediaPlayer.setVolume(volume, volume);
                    }
                });
                // Repeats forever until stopVolumeModulation ends it.
                mVolumeModulation.setRepeatCount(ValueAnimator.INFINITE);
                mVolumeModulation.start();
                break;
        }
    }

    private void stopVolumeModulation() {
        if (mVolumeModulation != null) {
            mVolumeModulation.end();
        }
    }

    // The getter and setter share one name; the overload taking a boolean is the setter.
    public boolean speakTime() {
        return mSpeakTime;
    }

    public Alarm speakTime(boolean speakTime) {
        this.mSpeakTime = speakTime;
        return this;
    }

    public interface AlarmListener {
        void onAlarmCompleted();
    }

}

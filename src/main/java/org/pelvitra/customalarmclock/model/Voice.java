/*
 * Holds the text-to-speech settings attached to an alarm: volume, pitch and speech rate. By
 * default it uses half volume and normal pitch and rate. Unlike Alarm's setters, these setters
 * return nothing and cannot be chained.
 */
package org.pelvitra.customalarmclock.model;

@SuppressWarnings("unused")
public class Voice {

    private float mVolume = 0.5f;
    private float mPitch = 1f;
    private float mSpeechRate = 1f;

    public float getVolume() {
        return mVolume;
    }

    public void setVolume(float volume) {
        this.mVolume = volume;
    }

    public float getPitch() {
        return mPitch;
    }

    public void setPitch(float pitch) {
        this.mPitch = pitch;
    }

    public float getSpeechRate() {
        return mSpeechRate;
    }

    public void setSpeechRate(float speechRate) {
        this.mSpeechRate = speechRate;
    }

}

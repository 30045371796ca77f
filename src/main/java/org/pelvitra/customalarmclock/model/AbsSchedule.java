package org.pelvitra.customalarmclock.model;

/**
 * A schedule keeps the alarm's time of day, in milliseconds since midnight, and says when the alarm
 * rings next.
 */
public abstract class AbsSchedule {

    private long mTime;

    public AbsSchedule(long time) {
        mTime = time;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    /**
     * The next ringing moment in milliseconds since the epoch.
     */
    public abstract long getNextTime();

}

/*
 * Defines a weekly repeating schedule as a time of day, kept by AbsSchedule, plus a map from
 * Calendar day-of-week constants to enabled flags. getNextTime sets today's date to the stored
 * hour and minute with seconds cleared. It returns that moment if today is enabled and the moment
 * is still ahead. Otherwise it steps forward one day at a time, up to seven times, to the first
 * enabled day. It returns -1 when none is found.
 */
package org.pelvitra.customalarmclock.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.pelvitra.customalarmclock.utils.TimeUtil;

public class WeekSchedule extends AbsSchedule {

    @Retention(RetentionPolicy.SOURCE)
    public @interface DayOfWeek {}

    /**
     * Calendar constants in Monday-first order.
     */
    public static final int[] DAYS_OF_WEEK = new int[]{Calendar.MONDAY, Calendar.TUESDAY,
            Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    /**
     * Keys are Calendar.DAY_OF_WEEK values, such as Calendar.SUNDAY or Calendar.MONDAY.
     */
    private HashMap<Integer, Boolean> mDays = new HashMap<>();

    /**
     * The time starts as now, and all seven days start enabled.
     */
    public WeekSchedule() {
        super(TimeUtil.getNowMillis());
        HashMap<Integer, Boolean> days = new HashMap<>();
        days.put(Calendar.MONDAY, true);
        days.put(Calendar.TUESDAY, true);
        days.put(Calendar.WEDNESDAY, true);
        days.put(Calendar.THURSDAY, true);
        days.put(Calendar.FRIDAY, true);
        days.put(Calendar.SATURDAY, true);
        days.put(Calendar.SUNDAY, true);
        mDays.clear();
        mDays.putAll(days);
    }

    /**
     * Entries are copied, so later edits to the caller's map do not affect this schedule.
     */
    public WeekSchedule(long time, HashMap<Integer, Boolean> days) {
        super(time);
        mDays.clear();
        mDays.putAll(days);
    }

    public void setDays(HashMap<Integer, Boolean> days) {
        mDays.clear();
        mDays.putAll(days);
    }

    /**
     * Returns the live map, so changes made by a caller alter the schedule directly.
     */
    public HashMap<Integer, Boolean> getDays() {
        return mDays;
    }

    public void setDay(int day, boolean flag) {
        mDays.put(day, flag);
    }

    public void getDay(int day) {
        mDays.get(day);
    }

    @Override
    public long getNextTime() {
        GregorianCalendar calendar = new GregorianCalendar();
        // Only the hour and minute of the stored time are used; its date is ignored.
        int[] hourAndMinute = TimeUtil.getHourAndMinute(getTime());
        calendar.set(Calendar.HOUR_OF_DAY, hourAndMinute[0]);
        calendar.set(Calendar.MINUTE, hourAndMinute[1]);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        GregorianCalendar now = new GregorianCalendar();

        // The check uses strict after: at 07:00:30 with an alarm set for 07:00, today's
        // 07:00:00.000 is not after now, so the search moves to later days.
        if (mDays.get(calendar.get(Calendar.DAY_OF_WEEK)) && calendar.after(now)) {
            return calendar.getTimeInMillis();

        } else {
            // Look for the first enabled day within the next week
            for (int i = 1; i <= 7; i++) {
                // The seventh step reaches the same weekday one week later, so a schedule with
                // only today enabled returns next week's time.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                if (mDays.get(calendar.get(Calendar.DAY_OF_WEEK)) && calendar.after(now)) {
                    return calendar.getTimeInMillis();
                }
            }
        }

        // Reached only when no day in the map is enabled.
        return -1;
    }

}

/*
 * Checks WeekSchedule.getNextTime against the real clock. at builds a moment relative to now,
 * schedule turns its hour and minute plus a day choice into a WeekSchedule, and the expected ring
 * moment is another at value. The test that changes the default time zone restores it in finally,
 * so later tests run in the original zone.
 */
package org.pelvitra.customalarmclock.model;

import java.util.Calendar;
import java.util.HashMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.pelvitra.customalarmclock.utils.TimeUtil;

import static org.junit.Assert.assertEquals;

public class WeekScheduleTest {

    /** Now moved by the given minutes and days, to the minute. */
    private static Calendar at(int minutes, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        // Seconds and milliseconds are cleared because the schedule keeps only hour and minute, so
        // both sides must agree to the minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static WeekSchedule schedule(Calendar time, Integer onlyDay) {
        HashMap<Integer, Boolean> days = new HashMap<>();
        // A null onlyDay turns all seven days on. Otherwise only the matching day is on, and 0,
        // which equals no Calendar day, leaves every day off.
        for (int day : WeekSchedule.DAYS_OF_WEEK) days.put(day, onlyDay == null || day == onlyDay);
        return new WeekSchedule(TimeUtil.getMillis(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)), days);
    }

    @Test
    public void nextTimeIsLaterTodayOrTheNextEnabledDay() {
        Calendar soon = at(1, 0);
        // A time one minute ahead today is still to come, so the next ring is today.
        assertEquals(soon.getTimeInMillis(), schedule(soon, null).getNextTime());

        Calendar passed = at(-1, 0);
        // A time one minute ago with only today enabled moves to the same weekday seven days on.
        assertEquals(at(-1, 7).getTimeInMillis(),
                schedule(passed, passed.get(Calendar.DAY_OF_WEEK)).getNextTime());

        Calendar inTwoDays = at(0, 2);
        // With only the weekday two days ahead enabled, the alarm rings then, at the present clock
        // time.
        assertEquals(inTwoDays.getTimeInMillis(),
                schedule(inTwoDays, inTwoDays.get(Calendar.DAY_OF_WEEK)).getNextTime());
    }

    @Test
    public void nextEnabledDayAcrossSummerTimeKeepsTheClockTime() {
        TimeZone zone = TimeZone.getDefault();
        Calendar change = at(0, 2);
        int month = change.get(Calendar.MONTH), hour = 60 * 60 * 1000;
        // Clocks go forward at 2:00 in two days' time.
        TimeZone.setDefault(new SimpleTimeZone(0, "Test", month, change.get(Calendar.DAY_OF_MONTH), 0,
                2 * hour, (month + 6) % 12, 1, 0, 2 * hour));
        // Both sides are computed in the new zone, where clocks go forward in between. The
        // expected moment is therefore the same clock time seven days on, one hour short of 7 × 24
        // hours.
        try {
            Calendar passed = at(-1, 0);
            assertEquals(at(-1, 7).getTimeInMillis(),
                    schedule(passed, passed.get(Calendar.DAY_OF_WEEK)).getNextTime());
        } finally {
            // Restoring the zone even when the assertion fails keeps the fake zone out of the
            // other tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void noDayAtAllGivesMinusOne() {
        // With no day enabled there is no next moment, and getNextTime reports this as -1.
        assertEquals(-1, schedule(at(1, 0), 0).getNextTime());
    }
}

/*
 * Converts times of day between milliseconds since midnight, the form alarm times use, and short
 * localized time strings. Formatting and parsing go through DateFormat.getTimeInstance(SHORT) in
 * the default locale and time zone.
 */
package org.pelvitra.customalarmclock.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.pelvitra.customalarmclock.model.Alarm;

public class TimeUtil {

    private static DateFormat getTimeFormat() {
        return DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    /**
     * For 7:30: (7 * 60 + 30) * 60 * 1000 = 27000000 ms.
     */
    public static long getMillis(int hour, int minute) {
        return (hour * 60 + minute) * 60 * 1000;
    }

    /**
     * The inverse of getMillis: 27000000 gives 450 minutes, which is 7 hours and 30 minutes.
     * Leftover seconds are dropped.
     */
    public static int[] getHourAndMinute(long time) {
        int minutes = (int) time / (60 * 1000);
        int hours = minutes / 60;
        minutes -= hours * 60;
        return new int[] {hours, minutes};
    }

    /**
     * Today's date set to the alarm's hour and minute serves only as input to the formatter. The
     * SHORT format hides seconds and the date.
     */
    public static String getTimeString(Alarm alarm) {
        int[] time = getHourAndMinute(alarm.getTime());
        Date date = new Date();
        date.setHours(time[0]);
        date.setMinutes(time[1]);
        return getTimeFormat().format(date);
    }

    /**
     * Keeps only hour and minute. It throws ParseException when the text does not match the
     * locale's short time format.
     */
    public static long parseTime(String time) throws ParseException {
        Date date = getTimeFormat().parse(time);
        int hours = date.getHours();
        int minutes = date.getMinutes();
        return getMillis(hours, minutes);
    }

    public static String getTimeString(int hours, int minutes) {
        Date date = new Date();
        date.setHours(hours);
        date.setMinutes(minutes);
        return getTimeFormat().format(date);
    }

    public static String getNowTimeString() {
        return getTimeFormat().format(new Date());
    }

    /**
     * The current local time of day in milliseconds since midnight, truncated to the minute.
     */
    public static long getNowMillis() {
        Date date = new Date();
        int hours = date.getHours();
        int minutes = date.getMinutes();
        return getMillis(hours, minutes);
    }

}

/*
 * Checks the conversion between an hour and minute and milliseconds since midnight in both
 * directions, and between that value and the time text format.
 */
package org.pelvitra.customalarmclock.utils;

import java.text.ParseException;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class TimeUtilTest {

    @Test
    public void millisSinceMidnightConvertBothWays() throws ParseException {
        // (7 * 60 + 30) minutes times 60000 ms gives 27000000.
        assertEquals(27000000, TimeUtil.getMillis(7, 30));
        assertArrayEquals(new int[] {7, 30}, TimeUtil.getHourAndMinute(27000000));
        assertArrayEquals(new int[] {23, 59}, TimeUtil.getHourAndMinute(TimeUtil.getMillis(23, 59)));
        // Parsing the formatted text must give back the same milliseconds, whatever layout
        // getTimeString uses.
        assertEquals(TimeUtil.getMillis(18, 5), TimeUtil.parseTime(TimeUtil.getTimeString(18, 5)));
    }

    @Test(expected = ParseException.class)
    public void textNotInTheTimeFormatIsRefused() throws ParseException {
        TimeUtil.parseTime("soon");
    }
}

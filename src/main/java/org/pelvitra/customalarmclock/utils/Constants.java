/*
 * Intent extra keys. AlarmController sets id, timestamp and repeat for the alarm service.
 */
package org.pelvitra.customalarmclock.utils;

public class Constants {

    public static final String KEY_ID = "id";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_PATH = "path";
    public static final String KEY_REPEAT = "repeat";

}

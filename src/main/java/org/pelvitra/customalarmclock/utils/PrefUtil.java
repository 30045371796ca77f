/*
 * Reads the home-snooze setting from default shared preferences. When the user has never set it,
 * the boolean default defined in resources is used.
 */
package org.pelvitra.customalarmclock.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.pelvitra.customalarmclock.R;

public class PrefUtil {

    public static boolean isHomeSnooze(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(context.getString(R.string.pref_key_home_snooze),
                context.getResources().getBoolean(R.bool.pref_default_home_snooze));
    }

}

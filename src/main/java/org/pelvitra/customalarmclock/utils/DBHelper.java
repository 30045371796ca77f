/*
 * Persists alarms in a single SQLite table through SQLiteOpenHelper, one row per Alarm. Schedule
 * and voice objects are stored as Gson JSON text, and flags are stored as integers compared with 1
 * on read. addAlarm inserts a new row and stamps its id, updateAlarm uses replace to overwrite or
 * insert by _id, getAlarms and getAlarm rebuild Alarm objects with the same column mapping, and
 * deleteAlarm removes a row by id. Column names in CREATE_TABLES, in the two writers and in the
 * two readers must stay in step.
 */
package org.pelvitra.customalarmclock.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.pelvitra.customalarmclock.model.Alarm;
import org.pelvitra.customalarmclock.model.Voice;
import org.pelvitra.customalarmclock.model.WeekSchedule;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "alarmclockdb";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases that already exist.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_ALARMS = "alarms";

    private static final String KEY_NAME = "name";
    private static final String KEY_SCHEDULE = "schedule";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_VOLUME = "volume";
    private static final String KEY_TEXT = "text";
    private static final String KEY_VOICE = "voice";
    private static final String KEY_IS_ACTIVE = "is_active";
    private static final String KEY_VOLUME_MODE = "volume_mode";
    private static final String KEY_SNOOZE = "snooze";
    private static final String KEY_REPEAT = "repeat";
    private static final String KEY_SPEAK_TIME = "speak_time";

    /**
     * _id INTEGER PRIMARY KEY aliases the SQLite rowid, so a row inserted without _id gets the
     * next id automatically.
     */
    private static final String CREATE_TABLES = "CREATE TABLE " + TABLE_ALARMS + " (_id INTEGER PRIMARY KEY, " + KEY_NAME + " TEXT, " + KEY_SCHEDULE
            + " TEXT, " + KEY_VOICE + " TEXT, " + KEY_SOUND + " TEXT, " + KEY_VOLUME + " REAL, " + KEY_TEXT + " TEXT, " + KEY_VOLUME_MODE + " INTEGER, "
            + KEY_SNOOZE + " INTEGER, " + KEY_REPEAT + " INTEGER, " + KEY_SPEAK_TIME + " INTEGER, " + KEY_IS_ACTIVE + " INTEGER);";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        db.execSQL(CREATE_TABLES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Never writes _id, so every call creates a new row. It returns the same Alarm with its new
     * id, or null when insert reports -1.
     */
    public Alarm addAlarm(Alarm alarm) {
        SQLiteDatabase db = getWritableDatabase();
        Gson gson = new Gson();
        ContentValues cv = new ContentValues();
        cv.put(KEY_NAME, alarm.getName());
        cv.put(KEY_SCHEDULE, gson.toJson(alarm.getSchedule()));
        cv.put(KEY_SOUND, alarm.getSound());
        cv.put(KEY_VOLUME, alarm.getVolume());
        cv.put(KEY_TEXT, alarm.getText());
        cv.put(KEY_VOICE, gson.toJson(alarm.getVoice()));
        // SQLite stores the boolean as 1 or 0, which the readers turn back into true with == 1.
        cv.put(KEY_IS_ACTIVE, alarm.isActive());
        cv.put(KEY_VOLUME_MODE, alarm.getVolumeMode());
        cv.put(KEY_SNOOZE, alarm.getSnooze());
        cv.put(KEY_REPEAT, alarm.getRepeat());
        cv.put(KEY_SPEAK_TIME, alarm.speakTime());
        long id = db.insert(TABLE_ALARMS, null, cv);
        if (id >= 0) {
            alarm.setId(id);
        } else {
            alarm = null;
        }
        return alarm;
    }

    /**
     * Returns an empty list, not null, when the table has no rows. Column indexes are looked up
     * once and reused for every row.
     */
    public ArrayList<Alarm> getAlarms() {
        ArrayList<Alarm> alarms = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_ALARMS, null);
        if (c.getCount() > 0) {
            int fId = c.getColumnIndex("_id");
            int fName = c.getColumnIndex(KEY_NAME);
            int fSchedule = c.getColumnIndex(KEY_SCHEDULE);
            int fSound = c.getColumnIndex(KEY_SOUND);
            int fVolume = c.getColumnIndex(KEY_VOLUME);
            int fText = c.getColumnIndex(KEY_TEXT);
            int fVoice = c.getColumnIndex(KEY_VOICE);
            int fIsActive = c.getColumnIndex(KEY_IS_ACTIVE);
            int fVolumeMode = c.getColumnIndex(KEY_VOLUME_MODE);
            int fSnooze = c.getColumnIndex(KEY_SNOOZE);
            int fRepeat = c.getColumnIndex(KEY_REPEAT);
            int fSpeakTime = c.getColumnIndex(KEY_SPEAK_TIME);
            Gson gson = new Gson();
            // Walks the cursor from the first row until it passes the last, building one Alarm per
            // row.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                Alarm alarm = new Alarm()
                        .setId(c.getLong(fId))
                        .setName(c.getString(fName))
                        .setSchedule(gson.fromJson(c.getString(fSchedule), WeekSchedule.class))
                        .setSound(c.getString(fSound))
                        .setVolume(c.getFloat(fVolume))
                        .setText(c.getString(fText))
                        .setVoice(gson.fromJson(c.getString(fVoice), Voice.class))
                        .setActive(c.getInt(fIsActive) == 1)
                        .setVolumeMode(c.getInt(fVolumeMode))
                        .setSnooze(c.getInt(fSnooze))
                        .setRepeat(c.getInt(fRepeat))
                        .speakTime(c.getInt(fSpeakTime) == 1);
                alarms.add(alarm);
            }
        }
        c.close();
        return alarms;
    }

    /**
     * Returns null when no row has this id. Otherwise only the first matching row is read.
     */
    public Alarm getAlarm(long id) {
        MyLog.i(getClass().getSimpleName(), "[getAlarm] id: " + id);
        Alarm alarm = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_ALARMS + " WHERE _id = " + id, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            int fId = c.getColumnIndex("_id");
            int fName = c.getColumnIndex(KEY_NAME);
            int fSchedule = c.getColumnIndex(KEY_SCHEDULE);
            int fSound = c.getColumnIndex(KEY_SOUND);
            int fVolume = c.getColumnIndex(KEY_VOLUME);
            int fText = c.getColumnIndex(KEY_TEXT);
            int fVoice = c.getColumnIndex(KEY_VOICE);
            int fIsActive = c.getColumnIndex(KEY_IS_ACTIVE);
            int fVolumeMode = c.getColumnIndex(KEY_VOLUME_MODE);
            int fSnooze = c.getColumnIndex(KEY_SNOOZE);
            int fRepeat = c.getColumnIndex(KEY_REPEAT);
            int fSpeakTime = c.getColumnIndex(KEY_SPEAK_TIME);
            Gson gson = new Gson();
            alarm = new Alarm()
                    .setId(c.getLong(fId))
                    .setName(c.getString(fName))
                    .setSchedule(gson.fromJson(c.getString(fSchedule), WeekSchedule.class))
                    .setSound(c.getString(fSound))
                    .setVolume(c.getFloat(fVolume))
                    .setText(c.getString(fText))
                    .setVoice(gson.fromJson(c.getString(fVoice), Voice.class))
                    .setActive(c.getInt(fIsActive) == 1)
                    .setVolumeMode(c.getInt(fVolumeMode))
                    .setSnooze(c.getInt(fSnooze))
                    .setRepeat(c.getInt(fRepeat))
                    .speakTime(c.getInt(fSpeakTime) == 1);
        }
        c.close();
        MyLog.i(getClass().getSimpleName(), "[getAlarm] alarm: " + alarm);
        return alarm;
    }

    /**
     * replace acts as INSERT OR REPLACE. With a positive id the row with that _id is overwritten.
     * With id 0 or below, _id is left out and a new row is inserted: an unsaved alarm with id 0
     * might come back with id 5. If replace fails it returns -1 and the alarm is returned with its
     * old id.
     */
    public Alarm updateAlarm(Alarm alarm) {
        SQLiteDatabase db = getWritableDatabase();
        Gson gson = new Gson();
        ContentValues cv = new ContentValues();
        long id = alarm.getId();
        // Automatically assigned SQLite row ids start at 1, so a value of 0 or less is treated as
        // not yet stored.
        if (id > 0) {
            cv.put("_id", id);
        }
        cv.put(KEY_NAME, alarm.getName());
        cv.put(KEY_SCHEDULE, gson.toJson(alarm.getSchedule()));
        cv.put(KEY_SOUND, alarm.getSound());
        cv.put(KEY_VOLUME, alarm.getVolume());
        cv.put(KEY_TEXT, alarm.getText());
        cv.put(KEY_VOICE, gson.toJson(alarm.getVoice()));
        cv.put(KEY_IS_ACTIVE, alarm.isActive());
        cv.put(KEY_VOLUME_MODE, alarm.getVolumeMode());
        cv.put(KEY_SNOOZE, alarm.getSnooze());
        cv.put(KEY_REPEAT, alarm.getRepeat());
        cv.put(KEY_SPEAK_TIME, alarm.speakTime());
        id = db.replace(TABLE_ALARMS, null, cv);
        if (id >= 0) {
            alarm.setId(id);
        }
        return alarm;
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has this id.
     */
    public int deleteAlarm(long id) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(TABLE_ALARMS, "_id = " + id, null);
    }

}

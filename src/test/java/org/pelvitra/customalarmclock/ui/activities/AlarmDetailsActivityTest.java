/*
 * Exercises the alarm edit screen one field at a time. open stores an alarm and builds the screen
 * for its id. click presses a view and runs the work it posts. done presses a dialog's positive
 * button. saved presses Save and reads the row back from the database. Each test can therefore
 * compare what the screen shows with what was stored.
 */
package org.pelvitra.customalarmclock.ui.activities;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.pelvitra.customalarmclock.DeviceTestBase;
import org.pelvitra.customalarmclock.R;
import org.pelvitra.customalarmclock.model.Alarm;
import org.pelvitra.customalarmclock.model.Voice;
import org.pelvitra.customalarmclock.model.WeekSchedule;
import org.pelvitra.customalarmclock.utils.TimeUtil;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmDetailsActivityTest extends DeviceTestBase {

    private AlarmDetailsActivity open(Alarm alarm) {
        // The alarm is stored first because the screen loads it by id, which is read from the
        // returned alarm.
        long id = db.addAlarm(alarm).getId();
        Intent intent = new Intent(app, AlarmDetailsActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(AlarmDetailsActivity.class, intent).setup().get();
    }

    private static void click(AlarmDetailsActivity activity, int id) {
        activity.findViewById(id).performClick();
        // idle(0) runs whatever the click posted, such as showing a dialog, before the test looks
        // for it.
        idle(0);
    }

    private static String text(AlarmDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void done(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button is clicked as a view, so the dialog's own listener runs as it would on a tap.
        idle(0);
    }

    private Alarm saved(AlarmDetailsActivity activity, Alarm alarm) {
        click(activity, R.id.btn_save);
        // The row is read back by id, so the checks see what was written, not the alarm object
        // kept in memory.
        return db.getAlarm(alarm.getId());
    }

    @Test
    public void editShowsAndSavesEveryFieldAndSwitchesAlarmOn() {
        Alarm alarm = new Alarm().setName("Work").setText("Get up").setVolume(0.3f)
                .setVolumeMode(Alarm.VOLUME_INCREASE).setActive(false).speakTime(true);
        ((WeekSchedule) alarm.getSchedule()).setDay(Calendar.SUNDAY, false);
        db.addAlarm(alarm);
        // The edit screen is reached as a user reaches it: the first list row is tapped and the
        // intent the list started is reused.
        AlarmsActivity list = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        ((ListView) list.findViewById(R.id.listview)).getChildAt(0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(alarm.getId(), intent.getLongExtra("id", -1));
        AlarmDetailsActivity activity = Robolectric.buildActivity(AlarmDetailsActivity.class, intent).setup().get();
        assertEquals("Work", text(activity, R.id.etext_name));
        assertEquals("Get up", text(activity, R.id.etext_text));
        assertTrue(((CheckBox) activity.findViewById(R.id.cbx_MO)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.cbx_SU)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbx_speak_time)).isChecked());
        SeekBar volume = activity.findViewById(R.id.seek_volume);
        // Volume 0.3 shows as progress 30, so the bar counts in hundredths.
        assertEquals(30, volume.getProgress());
        RadioGroup mode = activity.findViewById(R.id.layout_volume_mode);
        assertEquals(R.id.btn_volume_increase, mode.getCheckedRadioButtonId());

        ((EditText) activity.findViewById(R.id.etext_name)).setText("Weekend");
        ((EditText) activity.findViewById(R.id.etext_text)).setText("Relax");
        ((CheckBox) activity.findViewById(R.id.cbx_MO)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.cbx_speak_time)).setChecked(false);
        volume.setProgress(80);
        // setProgress alone fires no stop-tracking event, so the test calls the listener as the
        // end of a drag would. Progress 80 is then stored as 0.8.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        mode.check(R.id.btn_volume_sin);
        Alarm saved = saved(activity, alarm);
        assertEquals("Weekend", saved.getName());
        assertEquals("Relax", saved.getText());
        assertFalse(((WeekSchedule) saved.getSchedule()).getDays().get(Calendar.MONDAY));
        assertTrue(((WeekSchedule) saved.getSchedule()).getDays().get(Calendar.TUESDAY));
        assertFalse(saved.speakTime());
        assertEquals(0.8f, saved.getVolume(), 0.001f);
        assertEquals(Alarm.VOLUME_SIN, saved.getVolumeMode());
        // Saving switched the alarm on, although it was stored inactive.
        assertTrue(saved.isActive());
    }

    @Test
    public void timeButtonPicksHourAndMinuteFromAlarmTime() {
        Alarm alarm = new Alarm();
        alarm.setTime(TimeUtil.getMillis(6, 15));
        AlarmDetailsActivity activity = open(alarm);
        click(activity, R.id.text_time);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens at 6:15, split from the alarm's milliseconds since midnight.
        assertEquals(6, shadowOf(dialog).getHourOfDay());
        assertEquals(15, shadowOf(dialog).getMinute());

        dialog.updateTime(7, 30);
        done(dialog);
        // The label changes as soon as OK is pressed, and Save then stores 7:30 as milliseconds
        // since midnight.
        assertEquals(TimeUtil.getTimeString(7, 30), text(activity, R.id.text_time));
        assertEquals(TimeUtil.getMillis(7, 30), saved(activity, alarm).getTime());
    }

    @Test
    public void snoozeDialogStoresSecondsAndRefusesZero() {
        Alarm alarm = new Alarm().setSnooze(60);
        AlarmDetailsActivity activity = open(alarm);
        click(activity, R.id.text_snooze);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker minutes = dialog.findViewById(R.id.picker_min);
        NumberPicker seconds = dialog.findViewById(R.id.picker_sec);
        // A 60 s snooze shows as 1 on the minutes picker.
        assertEquals(1, minutes.getValue());
        minutes.setValue(0);
        done(dialog);
        // Minutes 0 with seconds left at 0 makes a total of zero. A toast refuses it, and the
        // label keeps 1 min 0 s.
        assertEquals(app.getString(R.string.msg_cant_be_zero), ShadowToast.getTextOfLatestToast());
        assertEquals("Snooze: 1 min 0 s", text(activity, R.id.text_snooze));

        click(activity, R.id.text_snooze);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker_min)).setValue(2);
        ((NumberPicker) dialog.findViewById(R.id.picker_sec)).setValue(1);
        done(dialog);
        // The test expects seconds-picker value 1 to mean 5 s, so the total is 2 × 60 + 5 = 125 s.
        assertEquals("Snooze: 2 min 5 s", text(activity, R.id.text_snooze));
        assertEquals(125, saved(activity, alarm).getSnooze());
    }

    @Test
    public void repeatDialogStoresCount() {
        Alarm alarm = new Alarm();
        AlarmDetailsActivity activity = open(alarm);
        click(activity, R.id.text_repeat);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker times = dialog.findViewById(R.id.picker_times);
        // The count picker stops at 30, and a value within that range, here 5, is stored
        // unchanged.
        assertEquals(30, times.getMaxValue());
        times.setValue(5);
        done(dialog);
        assertEquals("Repeat: 5 times", text(activity, R.id.text_repeat));
        assertEquals(5, saved(activity, alarm).getRepeat());
    }

    @Test
    public void voiceBarsPreviewTextOrTimeAndDoneStoresVoice() {
        Alarm alarm = new Alarm().setName("A");
        AlarmDetailsActivity activity = open(alarm);
        ((EditText) activity.findViewById(R.id.etext_text)).setText("Wake up");
        click(activity, R.id.btn_edit_voice);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog title names the alarm whose voice is being edited.
        assertEquals("Voice of A", shadowOf(dialog).getTitle());
        SeekBar pitch = dialog.findViewById(R.id.seek_pitch);
        pitch.setProgress(pitch.getMax());
        // The preview speaks only when a drag ends, so the listener is called by hand. The text
        // spoken is the text field as it stands on screen.
        shadowOf(pitch).getOnSeekBarChangeListener().onStopTrackingTouch(pitch);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Wake up", shadowOf(tts).getLastSpokenText());

        ((EditText) activity.findViewById(R.id.etext_text)).setText("");
        SeekBar rate = dialog.findViewById(R.id.seek_speech_rate);
        rate.setProgress(0);
        shadowOf(rate).getOnSeekBarChangeListener().onStopTrackingTouch(rate);
        // With the text field empty, the preview speaks the current time instead.
        assertEquals(TimeUtil.getNowTimeString(), shadowOf(tts).getLastSpokenText());

        done(dialog);
        Voice voice = saved(activity, alarm).getVoice();
        // The volume bar was never touched, so it stays at 0.5. Pitch at the top of its bar gives
        // 1.2, and speech rate at the bottom of its bar gives 0.8.
        assertEquals(0.5f, voice.getVolume(), 0.001f);
        assertEquals(1.2f, voice.getPitch(), 0.001f);
        assertEquals(0.8f, voice.getSpeechRate(), 0.001f);
    }

    @Test
    public void standardSoundListPicksRawSound() {
        Alarm alarm = new Alarm().setSound("/no/such/file.mp3");
        AlarmDetailsActivity activity = open(alarm);
        // The stored path is shown as it is, even though no such file exists.
        assertEquals("/no/such/file.mp3", text(activity, R.id.text_sound));
        click(activity, R.id.btn_standard);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The standard list names raw sounds, with classic_bell first.
        assertEquals("classic_bell", dialog.getItems()[0].toString());
        dialog.clickOnItem(0);
        assertEquals("classic_bell", text(activity, R.id.text_sound));
        // Picking from the list stores the bare resource name, not a file path.
        assertEquals("classic_bell", saved(activity, alarm).getSound());
    }

    @Test
    public void playPreviewsSoundAtVolumeAndTurnsIntoStopUntilStoppedOrEnded() {
        AlarmDetailsActivity activity = open(new Alarm().setVolume(0.4f));
        View volume = activity.findViewById(R.id.layout_volume);
        assertEquals(View.VISIBLE, volume.getVisibility());

        // Play starts the bell at the alarm's volume and relabels the button Stop.
        click(activity, R.id.btn_play);
        assertEquals("Stop", text(activity, R.id.btn_play));
        assertEquals(R.raw.classic_bell, player.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(0.4f, player.getLeftVolume(), 0.001f);
        // A second press releases the player, which ends in state END, and restores the Play
        // label.
        click(activity, R.id.btn_play);
        assertEquals("Play", text(activity, R.id.btn_play));
        assertEquals(ShadowMediaPlayer.State.END, player.getState());

        click(activity, R.id.btn_play);
        // Left alone, the 1.5 s sound that every source has in these tests ends within 2 s, and
        // the label returns to Play.
        idle(2000);
        assertEquals("Play", text(activity, R.id.btn_play));
    }
}

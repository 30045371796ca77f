/*
 * Edits a single alarm. initData loads the alarm from the database by the id extra, or creates a
 * new one with the first unused default name. initViews then binds each widget to a field of that
 * in-memory alarm. Dialogs report back through the listener interfaces this activity implements,
 * and the file browser and recorder return a sound path through onActivityResult. Save copies the
 * name and weekdays into the alarm, marks it active and writes it with mDBHelper.updateAlarm.
 * Text-to-speech is started in initData and shut down in onDestroy, so voice previews work only
 * between the two.
 */
package org.pelvitra.customalarmclock.ui.activities;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.pelvitra.customalarmclock.R;
import org.pelvitra.customalarmclock.model.Alarm;
import org.pelvitra.customalarmclock.model.Voice;
import org.pelvitra.customalarmclock.model.WeekSchedule;
import org.pelvitra.customalarmclock.ui.fragments.ListDialogFragment;
import org.pelvitra.customalarmclock.ui.fragments.RepeatDialogFragment;
import org.pelvitra.customalarmclock.ui.fragments.SnoozeDialogFragment;
import org.pelvitra.customalarmclock.ui.fragments.TimePickerFragment;
import org.pelvitra.customalarmclock.ui.fragments.VoiceSettingsFragment;
import org.pelvitra.customalarmclock.utils.Constants;
import org.pelvitra.customalarmclock.utils.FileUtil;
import org.pelvitra.customalarmclock.utils.MyLog;
import org.pelvitra.customalarmclock.utils.TimeUtil;
import org.pelvitra.customalarmclock.utils.TtsController;

/**
 * Each implemented listener matches one dialog that this screen opens: time picker, voice
 * settings, snooze, repeat, and the sound list.
 */
public class AlarmDetailsActivity extends AbsActivity implements TimePickerFragment.OnTimeSetListener,
        VoiceSettingsFragment.VoiceSettingsFragmentListener,
        SnoozeDialogFragment.SnoozeDialogListener, RepeatDialogFragment.RepeatDialogListener,
        ListDialogFragment.ListDialogListener
{
    /**
     * Tag for the sound list dialog; onItemClicked switches on the dialog tag to tell this dialog
     * apart from others.
     */
    private final String DLG_SOUNDS = "DLG_SOUNDS";
    /**
     * The alarm being edited, set in initData; initViews, every widget listener and every dialog
     * callback read or change it.
     */
    private Alarm       mAlarm;

    /**
     * Weekday boxes, filled from the schedule in initViews and read back into a Calendar-keyed map
     * only when Save is clicked.
     */
    private CheckBox    mMoCheckBox;
    private CheckBox    mTuCheckBox;
    private CheckBox    mWeCheckBox;
    private CheckBox    mThCheckBox;
    private CheckBox    mFrCheckBox;
    private CheckBox    mSaCheckBox;
    private CheckBox    mSuCheckBox;

    private EditText mNameEditText;
    private Button   mTimeText;
    private View mVolumeLayout;
    private RadioGroup mVolumeModeGroup;
    private SeekBar  mVolumeView;
    private RadioButton mVolumeConstantView;
    private RadioButton mVolumeIncreaseView;
    private RadioButton mVolumeSinView;
    private Button   mSnoozeText;
    private Button   mRepeatText;
    private EditText mTextEditText;
    private TextView mSoundText;
    private CheckBox mSpeakTimeCheckBox;

    private Button mEditVoiceButton;
    private Button mStandardButton;
    private Button mChooseButton;
    private Button mRecButton;
    private Button mPlayButton;
    private Button mSaveButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_details;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Get the alarm from the database
        mAlarm = mDBHelper.getAlarm(getIntent().getLongExtra(Constants.KEY_ID, -1));
        // getLongExtra yields -1 when no id was passed; a null result from getAlarm means a new
        // alarm is being created.
        if (mAlarm == null) {
            // A new alarm
            mAlarm = Alarm.newAlarm();

            // Set default name
            final int offset = 1;
            String name = getString(R.string.new_alarm_name, offset);
            ArrayList<Alarm> alarms = mDBHelper.getAlarms();
            boolean isDup = false;
            // Tries numbered default names until one matches no stored alarm, ignoring case. For
            // example, with alarms already named by offsets 1 and 2: pass i=2 finds name 1 taken
            // and switches to 2; pass i=3 finds 2 taken and switches to 3; pass i=4 finds no match
            // and breaks. If the loop runs out, the name for 999 is kept without being checked.
            for (int i = offset + 1; i < 1000; i++) {
                for (Alarm alarm : alarms) {
                    if (name.equalsIgnoreCase(alarm.getName())) {
                        isDup = true;
                    }
                }
                if (isDup) {
                    name = getString(R.string.new_alarm_name, i);
                    isDup = false;
                } else {
                    break;
                }
            }
            mAlarm.setName(name);
        }

        // Initialized here so onValueChanged can speak previews; released by the matching shutdown
        // in onDestroy.
        TtsController.getInstance().init(this, null);
    }

    @Override
    protected void onDestroy() {
        TtsController.getInstance().shutdown();
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        mNameEditText = (EditText) findViewById(R.id.etext_name);
        mNameEditText.setText(mAlarm.getName());

        mTextEditText = (EditText) findViewById(R.id.etext_text);
        String text = mAlarm.getText();
        if (!TextUtils.isEmpty(text)) {
            mTextEditText.setText(text);
        }
        mTextEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke stores the full current text in the alarm, so no separate read
                // is needed on Save.
                mAlarm.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTimeText = (Button) findViewById(R.id.text_time);
        mTimeText.setText(TimeUtil.getTimeString(mAlarm));
        mTimeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker opens at the alarm's current time; the chosen time arrives in
                // onTimeSet.
                DialogFragment newFragment = TimePickerFragment.newInstance(mAlarm.getTime());
                newFragment.show(getFragmentManager(), TimePickerFragment.class.getSimpleName());
            }
        });

        mSoundText = (TextView) findViewById(R.id.text_sound);

        mVolumeLayout = findViewById(R.id.layout_volume);
        mVolumeView = (SeekBar) findViewById(R.id.seek_volume);
        // Volume is kept as a fraction of the seek bar's maximum, e.g. 0.5 with a maximum of 100
        // gives progress 50.
        mVolumeView.setProgress((int) (mAlarm.getVolume() * mVolumeView.getMax()));
        mVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Written only when the drag ends, not on every step. The float cast avoids
                // integer division, e.g. 37 / 100 gives 0.37 instead of 0.
                float volume = ((float)mVolumeView.getProgress()) / mVolumeView.getMax();
                mAlarm.setVolume(volume);
            }
        });

        mVolumeConstantView = (RadioButton) findViewById(R.id.btn_volume_constant);
        mVolumeIncreaseView = (RadioButton) findViewById(R.id.btn_volume_increase);
        mVolumeSinView = (RadioButton) findViewById(R.id.btn_volume_sin);
        mVolumeModeGroup = (RadioGroup) findViewById(R.id.layout_volume_mode);
        // The stored mode is checked before the change listener is attached below, so this initial
        // check does not call setVolumeMode.
        switch (mAlarm.getVolumeMode()) {
            case Alarm.VOLUME_CONSTANT:
                mVolumeModeGroup.check(mVolumeConstantView.getId());
                break;
            case Alarm.VOLUME_INCREASE:
                mVolumeModeGroup.check(mVolumeIncreaseView.getId());
                break;
            case Alarm.VOLUME_SIN:
                mVolumeModeGroup.check(mVolumeSinView.getId());
                break;
        }

        mVolumeModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.btn_volume_constant:
                        mAlarm.setVolumeMode(Alarm.VOLUME_CONSTANT);
                        break;
                    case R.id.btn_volume_increase:
                        mAlarm.setVolumeMode(Alarm.VOLUME_INCREASE);
                        break;
                    case R.id.btn_volume_sin:
                        mAlarm.setVolumeMode(Alarm.VOLUME_SIN);
                        break;
                }
            }
        });

        mChooseButton = (Button) findViewById(R.id.btn_choose);
        mChooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen path comes back in onActivityResult under REQUEST_CHOOSE_FILE.
                startActivityForResult(new Intent(AlarmDetailsActivity.this,
                        FileBrowserActivity.class), REQUEST_CHOOSE_FILE);
            }
        });

        mStandardButton = (Button) findViewById(R.id.btn_standard);
        mStandardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListDialogFragment f = ListDialogFragment.
                        newInstance(R.string.dlg_sounds_title, R.array.sounds);
                f.show(getFragmentManager(), DLG_SOUNDS);
            }
        });

        mRecButton = (Button) findViewById(R.id.btn_rec);
        mRecButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each recording gets a new file in the audio directory, named by the current time
                // in milliseconds. The recorder receives the path and returns it under the same
                // "path" extra, handled as REQUEST_RECORD_AUDIO.
                File file = new File(FileUtil.getAudioDirectory(AlarmDetailsActivity.this),
                        String.valueOf(System.currentTimeMillis()));
                Intent intent = new Intent(AlarmDetailsActivity.this, AudioRecordActivity.class);
                intent.putExtra(Constants.KEY_PATH, file.getPath());
                startActivityForResult(intent, REQUEST_RECORD_AUDIO);
            }
        });

        mPlayButton = (Button) findViewById(R.id.btn_play);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label doubles as the play state: showing the play text means nothing
                // is playing, so start; otherwise stop.
                if (getString(R.string.btn_label_play).
                        equals(mPlayButton.getText().toString()) ) {
                    // Set the listener to update UI after playing
                    mAlarm.setListener(new Alarm.AlarmListener() {
                        @Override
                        public void onAlarmCompleted() {
                            // The completion callback is not assumed to arrive on the UI thread,
                            // so the label change is posted there. After a normal finish the label
                            // reads stop, so the flip below sets it back to play.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getApplicationContext().getString(R.string.btn_label_play).
                                            equals(mPlayButton.getText().toString()) ) {
                                        mPlayButton.setText(R.string.btn_label_stop);
                                    } else {
                                        mPlayButton.setText(R.string.btn_label_play);
                                    }
                                }
                            });
                        }
                    });
                    // The listener is attached before playback starts so that a quick completion
                    // is still reported.
                    mAlarm.startPlaying(AlarmDetailsActivity.this);
                    mPlayButton.setText(R.string.btn_label_stop);
                } else {
                    mAlarm.stopPlaying(false, null);
                    mPlayButton.setText(R.string.btn_label_play);
                }
            }
        });

        mRepeatText = (Button) findViewById(R.id.text_repeat);
        // The label shows the alarm's repeat count; onRepeatOkClicked rebuilds it after a change.
        mRepeatText.setText(getString(R.string.label_repeat, mAlarm.getRepeat()));
        mRepeatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = RepeatDialogFragment.newInstance(mAlarm.getRepeat());
                newFragment.show(getFragmentManager(), RepeatDialogFragment.class.getSimpleName());
            }
        });

        mSnoozeText = (Button) findViewById(R.id.text_snooze);
        // Snooze is stored in seconds and shown as minutes and seconds, e.g. 330 gives 5 and 30.
        mSnoozeText.setText(getString(R.string.label_snooze,
                mAlarm.getSnooze() / 60, mAlarm.getSnooze() % 60));
        mSnoozeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = SnoozeDialogFragment.newInstance(mAlarm.getSnooze());
                newFragment.show(getFragmentManager(), SnoozeDialogFragment.class.getSimpleName());
            }
        });

        mSaveButton = (Button) findViewById(R.id.btn_save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mNameEditText.getText().toString();

                // Keys are the Calendar weekday constants, the same keys initViews reads to fill
                // the checkboxes.
                HashMap<Integer, Boolean> days = new HashMap<>(7);
                days.put(Calendar.MONDAY, mMoCheckBox.isChecked());
                days.put(Calendar.TUESDAY, mTuCheckBox.isChecked());
                days.put(Calendar.WEDNESDAY, mWeCheckBox.isChecked());
                days.put(Calendar.THURSDAY, mThCheckBox.isChecked());
                days.put(Calendar.FRIDAY, mFrCheckBox.isChecked());
                days.put(Calendar.SATURDAY, mSaCheckBox.isChecked());
                days.put(Calendar.SUNDAY, mSuCheckBox.isChecked());

                if (mAlarm != null) {
                    mAlarm.setName(name);
                    // The cast requires the alarm's schedule to be a WeekSchedule; any other type
                    // throws ClassCastException. Saving always marks the alarm active, whatever
                    // its previous state.
                    WeekSchedule schedule = (WeekSchedule) mAlarm.getSchedule();
                    schedule.setDays(days);
                    mAlarm.setActive(true);

                    mDBHelper.updateAlarm(mAlarm);
                }

                finish();
            }
        });

        mEditVoiceButton = (Button) findViewById(R.id.btn_edit_voice);
        mEditVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving the dialog's sliders calls onValueChanged to preview the voice; OK calls
                // onVoiceSettingsOkClicked, which stores the values.
                DialogFragment newFragment = VoiceSettingsFragment.newInstance(mAlarm);
                newFragment.show(getFragmentManager(), VoiceSettingsFragment.class.getSimpleName());
            }
        });

        // These fields are assigned after the Save listener is created; that is fine because the
        // listener reads them only when clicked.
        mMoCheckBox = (CheckBox) findViewById(R.id.cbx_MO);
        mTuCheckBox = (CheckBox) findViewById(R.id.cbx_TU);
        mWeCheckBox = (CheckBox) findViewById(R.id.cbx_WE);
        mThCheckBox = (CheckBox) findViewById(R.id.cbx_TH);
        mFrCheckBox = (CheckBox) findViewById(R.id.cbx_FR);
        mSaCheckBox = (CheckBox) findViewById(R.id.cbx_SA);
        mSuCheckBox = (CheckBox) findViewById(R.id.cbx_SU);
        HashMap<Integer, Boolean> days = ((WeekSchedule)mAlarm.getSchedule()).getDays();
        // Each Boolean is unboxed, so the schedule's map must hold all seven days; a missing key
        // gives null and a NullPointerException.
        mMoCheckBox.setChecked(days.get(Calendar.MONDAY));
        mTuCheckBox.setChecked(days.get(Calendar.TUESDAY));
        mWeCheckBox.setChecked(days.get(Calendar.WEDNESDAY));
        mThCheckBox.setChecked(days.get(Calendar.THURSDAY));
        mFrCheckBox.setChecked(days.get(Calendar.FRIDAY));
        mSaCheckBox.setChecked(days.get(Calendar.SATURDAY));
        mSuCheckBox.setChecked(days.get(Calendar.SUNDAY));

        mSpeakTimeCheckBox = (CheckBox) findViewById(R.id.cbx_speak_time);
        mSpeakTimeCheckBox.setChecked(mAlarm.speakTime());
        mSpeakTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mAlarm.speakTime(isChecked);
            }
        });

        // Volume controls and the play button are enabled only if the alarm already has a sound.
        String soundPath = mAlarm.getSound();
        displaySoundName(soundPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both requests are handled the same way: on RESULT_OK the returned path becomes the
        // alarm's sound. A cancelled result or an empty path leaves the current sound unchanged.
        switch (requestCode) {
            case REQUEST_CHOOSE_FILE:
                if (resultCode == RESULT_OK) {
                    String soundPath = data.getStringExtra(Constants.KEY_PATH);
                    if (!TextUtils.isEmpty(soundPath)) {
                        // Update the alarm
                        mAlarm.setSound(soundPath);
                        displaySoundName(soundPath);
                    }
                }
                break;
            case REQUEST_RECORD_AUDIO:
                if (resultCode == RESULT_OK) {
                    String soundPath = data.getStringExtra(Constants.KEY_PATH);
                    if (!TextUtils.isEmpty(soundPath)) {
                        // Update the alarm
                        mAlarm.setSound(soundPath);
                        displaySoundName(soundPath);
                    }
                }
                break;
        }
    }

    /**
     * Stops any preview started by the play button so that it does not keep sounding after the
     * screen is left.
     */
    @Override
    protected void onStop() {
        // Stop playing the sound
        mAlarm.stopPlaying(false, null);

        super.onStop();
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        // The time is stored as the milliseconds value from TimeUtil.getMillis, and the label is
        // rebuilt from the alarm rather than from the picked numbers.
        mAlarm.setTime(TimeUtil.getMillis(hourOfDay, minute));
        mTimeText.setText(TimeUtil.getTimeString(mAlarm));
    }

    @Override
    public void onValueChanged(DialogFragment dialog,
                               float volume, float pitch, float speechRate) {
        MyLog.i(TAG, "[onValueChanged]" +
                " volume: " + volume +
                ", pitch: " + pitch +
                ", speechRate: " + speechRate);
        // The preview speaks the alarm text typed so far, or the current time when the field is
        // empty. It only previews the voice and does not change the alarm.
        String str = mTextEditText.getText().toString();
        if (TextUtils.isEmpty(str)) {
            str = TimeUtil.getNowTimeString();
        }
        TtsController.getInstance().speak(str, volume, pitch, speechRate);
    }

    @Override
    public void onVoiceSettingsOkClicked(DialogFragment dialog,
                                         float volume, float pitch, float speechRate) {
        MyLog.i(TAG, "[onOkClicked]" +
                " volume: " + volume +
                ", pitch: " + pitch +
                ", speechRate: " + speechRate);
        // OK writes the three values into the alarm's existing Voice object; this needs getVoice
        // to return non-null.
        Voice voice = mAlarm.getVoice();
        voice.setVolume(volume);
        voice.setPitch(pitch);
        voice.setSpeechRate(speechRate);
    }

    /**
     * For a path to an existing file only the file name is shown; otherwise the value is shown as
     * given, such as a raw resource name from the sound list. An empty value changes nothing, so
     * the volume controls stay as they were.
     */
    private void displaySoundName(String sound) {
        if (!TextUtils.isEmpty(sound)) {
            File file = new File(sound);
            if (file.exists()) {
                mSoundText.setText(file.getName());
            } else {
                mSoundText.setText(sound);
            }
            mVolumeLayout.setVisibility(View.VISIBLE);
            mVolumeModeGroup.setVisibility(View.VISIBLE);
            mPlayButton.setEnabled(true);
        }
    }

    @Override
    public void onSnoozeOkClicked(DialogFragment dialog, int timeSec) {
        // Seconds from the dialog are stored as-is and shown split into minutes and seconds, as in
        // initViews.
        mAlarm.setSnooze(timeSec);
        mSnoozeText.setText(getString(R.string.label_snooze,
                mAlarm.getSnooze() / 60, mAlarm.getSnooze() % 60));
    }

    @Override
    public void onRepeatOkClicked(DialogFragment dialog, int times) {
        mAlarm.setRepeat(times);
        mRepeatText.setText(getString(R.string.label_repeat, mAlarm.getRepeat()));
    }

    @Override
    public void onItemClicked(DialogFragment dialog, int position) {
        // A switch on a String throws NullPointerException on a null tag, so every dialog shown
        // here needs a tag.
        switch (dialog.getTag()) {
            case DLG_SOUNDS:
                Resources res = getResources();
                String sound = res.getStringArray(R.array.sounds)[position];
                // getIdentifier returns 0 when no raw resource has that name. In that case a toast
                // is shown and the alarm keeps its old sound. Otherwise the bare resource name,
                // not a file path, is stored as the sound.
                int id = res.getIdentifier(sound, "raw", getPackageName());
                if (id == 0) {
                    Toast.makeText(this, R.string.msg_cant_find_sound, Toast.LENGTH_SHORT).show();
                } else {
                    mAlarm.setSound(sound);
                    displaySoundName(sound);
                }
                break;
        }
    }
}

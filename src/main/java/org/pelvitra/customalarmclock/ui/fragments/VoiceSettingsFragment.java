/*
 * Edits an alarm's voice volume, pitch and speech rate with three seek bars and reports the values
 * to the host activity. newInstance copies the alarm name and the three Voice floats into the
 * arguments, and onCreateDialog turns each float into a bar position. Releasing any bar sends all
 * three current values through onValueChanged, and Done sends them through
 * onVoiceSettingsOkClicked, using the listener set in onAttach. Volume maps 0 to 1 onto the bar's
 * full range, while pitch and speech rate both map 0.8 to 1.2 onto it.
 */
package org.pelvitra.customalarmclock.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import org.pelvitra.customalarmclock.R;
import org.pelvitra.customalarmclock.model.Alarm;
import org.pelvitra.customalarmclock.model.Voice;

public class VoiceSettingsFragment extends DialogFragment {

	/**
	 * onValueChanged fires on every bar release while the dialog is open; onVoiceSettingsOkClicked
	 * fires only when Done is pressed.
	 */
	public interface VoiceSettingsFragmentListener {
		void onValueChanged(DialogFragment dialog, float volume, float pitch, float speechRate);
		
		void onVoiceSettingsOkClicked(DialogFragment dialog, float volume, float pitch, float speechRate);
	}
	
	/**
	 * The alarm name is used only to format the dialog title.
	 */
	private static final String KEY_ALARM = "KEY_ALARM";
	private static final String KEY_VOLUME = "KEY_VOLUME";
	private static final String KEY_PITCH = "KEY_PITCH";
	private static final String KEY_SPEECH_RATE = "KEY_SPEECH_RATE";

	private VoiceSettingsFragmentListener mListener;

	private SeekBar mVolumeView;
	private SeekBar mPitchView;
	private SeekBar mSpeechRateView;

	/**
	 * The alarm must have a non-null Voice, because its getters are called on it directly.
	 */
	public static VoiceSettingsFragment newInstance(Alarm alarm) {
		VoiceSettingsFragment f = new VoiceSettingsFragment();
		Bundle args = new Bundle();
		args.putString(KEY_ALARM, alarm.getName());
		Voice voice = alarm.getVoice();
		args.putFloat(KEY_VOLUME, voice.getVolume());
		args.putFloat(KEY_PITCH, voice.getPitch());
		args.putFloat(KEY_SPEECH_RATE, voice.getSpeechRate());
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater()
				.inflate(R.layout.dlg_voice_settings, null);

		mVolumeView = (SeekBar) v.findViewById(R.id.seek_volume);
		// With a maximum of 100, a volume of 0.5 gives position 50.
		mVolumeView.setProgress((int) (args.getFloat(KEY_VOLUME) * mVolumeView.getMax()));
		mVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Values are reported only when the touch ends, because onProgressChanged does
				// nothing.
				notifyDataToListener();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		
		// Pitch and speech rate span 0.8 to 1.2 over the seek bar range
		mPitchView = (SeekBar) v.findViewById(R.id.seek_pitch);
		// With a maximum of 100, a pitch of 1.1 gives (0.3 × 100) / 0.4 = 75. The int cast
		// truncates the fraction.
		mPitchView.setProgress((int) (((args.getFloat(KEY_PITCH) - 0.8) * mPitchView.getMax()) / 0.4F));
		mPitchView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				notifyDataToListener();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		
		mSpeechRateView = (SeekBar) v.findViewById(R.id.seek_speech_rate);
		mSpeechRateView.setProgress((int) (((args.getFloat(KEY_SPEECH_RATE) - 0.8) * mSpeechRateView.getMax()) / 0.4F));
		mSpeechRateView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				notifyDataToListener();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		
		// The title string resource is formatted with the alarm name.
		builder.setView(v)
				.setTitle(getString(R.string.dlg_voice_settings_title, args.getString(KEY_ALARM)))
				.setPositiveButton(R.string.btn_label_done,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Send the positive button event back to the host
								// activity
								if (mListener != null) {
									// Casting to float before dividing avoids integer division,
									// which would give 0 for every position below the maximum; 50
									// of 100 gives 0.5.
									float volume = (float)mVolumeView.getProgress() / mVolumeView.getMax();
									// This reverses the mapping used when the bars were set, so 75
									// of 100 gives 0.8 + 0.3 = 1.1.
									float pitch = 0.8F + (mPitchView.getProgress() * 0.4F) / mPitchView.getMax();
									float speechRate = 0.8F + (mSpeechRateView.getProgress() * 0.4F) / mSpeechRateView.getMax();
									mListener.onVoiceSettingsOkClicked(VoiceSettingsFragment.this, volume, pitch, speechRate);
								}
							}
						}).setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								VoiceSettingsFragment.this.getDialog().cancel();
							}
						});
		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the VoiceSettingsFragmentListener so we can send events to the
			// host
			mListener = (VoiceSettingsFragmentListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement VoiceSettingsFragmentListener");
		}
	}
	
	/**
	 * Uses the same position-to-value formulas as the Done handler, so both callbacks report
	 * matching numbers; a change to one mapping must be made in both places and in onCreateDialog.
	 */
	private void notifyDataToListener() {
		if (mListener != null) {
			float volume = (float)mVolumeView.getProgress() / mVolumeView.getMax();
			float pitch = 0.8F + (mPitchView.getProgress() * 0.4F) / mPitchView.getMax();
			float speechRate = 0.8F + (mSpeechRateView.getProgress() * 0.4F) / mSpeechRateView.getMax();
			mListener.onValueChanged(this, volume, pitch, speechRate);
		}
	}
}

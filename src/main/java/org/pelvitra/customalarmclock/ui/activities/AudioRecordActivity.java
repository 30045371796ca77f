/*
 * Records audio into a single file path and plays it back, then returns that path to the caller.
 * The path comes from the launching intent, or from saved state after the activity is recreated.
 * The record and play buttons each toggle their own mode, and starting either one first stops the
 * other. The flags mIsRecording and mIsPlaying choose which branch runs. onPause releases whatever
 * is open and clears both flags, so the screen always comes back idle.
 */
package org.pelvitra.customalarmclock.ui.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;

import org.pelvitra.customalarmclock.R;
import org.pelvitra.customalarmclock.utils.Constants;
import org.pelvitra.customalarmclock.utils.MyLog;

public class AudioRecordActivity extends AbsActivity implements View.OnClickListener {
    private ImageButton mRecordButton;
    private ImageButton mPlayButton;
    private TextView mStatusView;

    /**
     * Used both as the recorder's output file and as the player's data source, and returned
     * unchanged when OK is pressed.
     */
    private String mFilePath;

    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    private boolean mIsRecording = false;
    private boolean mIsPlaying = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_record;
    }

    @Override
    protected void initViews() {
        mRecordButton = (ImageButton) findViewById(R.id.btn_record);
        mRecordButton.setOnClickListener(this);
        mPlayButton = (ImageButton) findViewById(R.id.btn_play);
        mPlayButton.setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_stop).setOnClickListener(this);
        mStatusView = (TextView) findViewById(R.id.tv_status);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Saved state takes priority over the intent, so the path survives recreation.
        if (savedInstanceState != null)
            mFilePath = savedInstanceState.getString(Constants.KEY_PATH);
        else
            mFilePath = getIntent().getStringExtra(Constants.KEY_PATH);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(Constants.KEY_PATH, mFilePath);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_record:
                if (mIsRecording)
                    stopRecording();
                else {
                    // Playback stops before recording starts, so the player and recorder are never
                    // both open on mFilePath.
                    if (mIsPlaying)
                        stopPlaying();
                    startRecording();
                }
                break;
            case R.id.btn_play:
                if (mIsPlaying)
                    stopPlaying();
                else {
                    if (mIsRecording)
                        stopRecording();
                    startPlaying();
                }
                break;
            case R.id.btn_ok:
                Intent data = new Intent();
                data.putExtra(Constants.KEY_PATH, mFilePath);
                // The path is returned whether or not anything was recorded during this visit.
                setResult(RESULT_OK, data);
                finish();
                break;
            // Stops whichever mode is active and does nothing when idle.
            case R.id.btn_stop:
                if (mIsPlaying)
                    stopPlaying();
                if (mIsRecording)
                    stopRecording();
        }
    }

    /**
     * A new player is made for each play. If prepare fails, it is released at once and mIsPlaying
     * stays false.
     */
    private void startPlaying() {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFilePath);
            mPlayer.prepare();
            mPlayer.start();
            mIsPlaying = true;
        } catch (IOException e) {
            MyLog.e(TAG, "prepare() failed");
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Callers call this only while mIsPlaying is true, so mPlayer is non-null here.
     */
    private void stopPlaying() {
        mPlayer.release();
        mPlayer = null;
        mIsPlaying = false;
    }

    private void startRecording() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder needs its source, output format, output file and encoder set in this
        // order, and all of them before prepare.
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(mFilePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            MyLog.e(TAG, "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            return;
        }

        // The status view is shown only after prepare has succeeded, so a failed prepare leaves
        // the screen unchanged.
        mRecorder.start();
        mIsRecording = true;
        mStatusView.setVisibility(View.VISIBLE);
    }

    private void stopRecording() {
        // stop ends the recording before release frees the recorder; as with stopPlaying, callers
        // check the flag first so mRecorder is non-null.
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
        mIsRecording = false;
        mStatusView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the recorder and the player without the stop methods and resets both flags, so
        // the next button press starts fresh.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        mIsRecording = false;

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mIsPlaying = false;
    }
}

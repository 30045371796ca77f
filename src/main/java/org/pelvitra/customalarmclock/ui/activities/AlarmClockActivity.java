/*
 * Shows a ringing alarm over the lock screen and plays it through text-to-speech. It tints the
 * background with three colour animations that cycle at different rates. Snooze finishes the
 * screen and a long press dismisses it; playback completing also finishes it. onStop then stops or
 * shuts down speech and schedules either the next snooze or the nearest alarm, depending on the
 * dismissed flag and the repeat count from the intent.
 */
package org.pelvitra.customalarmclock.ui.activities;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import org.pelvitra.customalarmclock.R;
import org.pelvitra.customalarmclock.model.Alarm;
import org.pelvitra.customalarmclock.utils.AlarmController;
import org.pelvitra.customalarmclock.utils.Constants;
import org.pelvitra.customalarmclock.utils.TtsController;

public class AlarmClockActivity extends AbsActivity implements Alarm.AlarmListener{

    private View mSnoozeView;
    private View mDismissView;
    private Alarm mAlarm;
    /**
     * Shared by the three animators: each listener rebuilds this colour with only its own channel
     * changed.
     */
    private int mColor = Color.WHITE;
    private ValueAnimator mRAnimation;
    private ValueAnimator mGAnimation;
    private ValueAnimator mBAnimation;
    /**
     * Set only by a long press on dismiss; read in onStop to choose between rescheduling and
     * moving to the next alarm.
     */
    private boolean mDismissed = false;
    /**
     * Set when playback reports completion, so onStop only shuts down text-to-speech instead of
     * stopping playback.
     */
    private boolean mCompleted = false;
    private View mMainLayout;
    private final Handler mHandler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_clock;
    }

    @Override
    protected void initViews() {
        mMainLayout = findViewById(R.id.layout_main);
        // An empty text keeps the layout's default label.
        if (!TextUtils.isEmpty(mAlarm.getText())) {
            ((TextView) findViewById(R.id.text)).setText(mAlarm.getText());
        }
        mSnoozeView = findViewById(R.id.btn_snooze);
        // Snooze finishes without setting mDismissed, so onStop schedules this alarm again with
        // the repeat count raised by one.
        mSnoozeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDismissView = findViewById(R.id.btn_dismiss);
        // Returning true consumes the long press, so no ordinary click follows it.
        mDismissView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mDismissed = true;
                finish();
                return true;
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Runs in initData, before setContentView, so the window can wake the screen and appear
        // over the keyguard as it is first shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        mAlarm = mDBHelper.getAlarm(getIntent().getLongExtra(Constants.KEY_ID, -1));
        // Playback starts 2000 ms later, once text-to-speech has initialised, unless the screen is
        // destroyed first. The listener is set before playing so completion reaches
        // onAlarmCompleted.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TtsController.getInstance().init(getApplication(), new TextToSpeech.OnInitListener() {

                    @Override
                    public void onInit(int status) {
                        mAlarm.setListener(AlarmClockActivity.this);
                        mAlarm.startPlaying(AlarmClockActivity.this);
                    }
                });

            }
        }, 2000);

    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed start, so text-to-speech is not initialised after the screen
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
        stopAnimation();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startAnimation();
    }

    @Override
    protected void onStop() {
        // After completion there is nothing left to stop. Otherwise text-to-speech is shut down
        // only once stopPlaying reports that the utterance has completed.
        if (mCompleted) {
            TtsController.getInstance().shutdown();
        } else {
            mAlarm.stopPlaying(true, new TtsController.OnUtteranceProgressListener() {
                @Override
                public void onUtteranceCompleted() {
                    TtsController.getInstance().shutdown();
                }
            });
        }
        // Schedule the next alarm when dismissed or out of repeats, otherwise snooze this one again
        if (mDismissed) {
            ArrayList<Alarm> alarms = mDBHelper.getAlarms();
            AlarmController.getInstance(this).setNearestAlarm(this, alarms);
        }
        else {
            int repeat = mAlarm.getRepeat();
            int count = getIntent().getIntExtra(Constants.KEY_REPEAT, 0);
            // A repeat of 0 means there is no limit on snoozes. With repeat 3, count 3 moves on to
            // the nearest alarm, while count 1 snoozes again with count 2.
            if (repeat != 0 && count >= repeat) {
                ArrayList<Alarm> alarms = mDBHelper.getAlarms();
                AlarmController.getInstance(this).setNearestAlarm(this, alarms);
            }
            else {
                AlarmController.getInstance(this).setAlarm(this, mAlarm, count + 1);
            }

        }
        super.onStop();
    }

    private void startAnimation() {
        // Each channel gets a base of 100 to 149. CycleInterpolator follows a sine wave, so the
        // animated value swings from -50 to 50. Adding 50 keeps the channel between its base and
        // base+100, at most 249, within the 0 to 255 range.
        Random r = new Random();
        final int minR = r.nextInt(50) + 100;
        final int minG = r.nextInt(50) + 100;
        final int minB = r.nextInt(50) + 100;
        // 120000 / 2000 gives 60 cycles, one every 2 s, for red. Green uses 78 cycles (about 1.54
        // s each) and blue uses 42 (about 2.86 s each), so the channels drift out of phase.
        long duration = 1000 * 120;
        float cycleMillis = 2000f;
        mRAnimation = ValueAnimator.ofInt(0, 50);
        mRAnimation.setDuration(duration);
        mRAnimation.setInterpolator(new CycleInterpolator(duration / cycleMillis));
        mRAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int red = minR + (int) (animation.getAnimatedValue()) + 50;
                mColor = Color.rgb(red, Color.green(mColor), Color.blue(mColor));
            }
        });
        // Repeats restart the 120 s run, so the colour keeps cycling until stopAnimation.
        mRAnimation.setRepeatCount(ValueAnimator.INFINITE);
        mRAnimation.start();

        mGAnimation = ValueAnimator.ofInt(0, 50);
        mGAnimation.setDuration(duration);
        mGAnimation.setInterpolator(new CycleInterpolator((duration / cycleMillis) * 1.3f));
        mGAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int green = minG + (int) (animation.getAnimatedValue()) + 50;
                mColor = Color.rgb(Color.red(mColor), green, Color.blue(mColor));
            }
        });
        mGAnimation.setRepeatCount(ValueAnimator.INFINITE);
        mGAnimation.start();

        mBAnimation = ValueAnimator.ofInt(0, 50);
        mBAnimation.setDuration(duration);
        mBAnimation.setInterpolator(new CycleInterpolator((duration / cycleMillis) * 0.7f));
        mBAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int blue = minB + (int) (animation.getAnimatedValue()) + 50;
                mColor = Color.rgb(Color.red(mColor), Color.green(mColor), blue);
                // Only the blue listener paints the background. It uses whatever red and green the
                // other listeners last wrote into mColor.
                mMainLayout.setBackgroundColor(mColor);
            }
        });
        mBAnimation.setRepeatCount(ValueAnimator.INFINITE);
        mBAnimation.start();

    }

    /**
     * The animators stay null until startAnimation runs in onStart.
     */
    private void stopAnimation() {
        if (mRAnimation != null) {
            mRAnimation.end();
        }
        if (mGAnimation != null) {
            mGAnimation.end();
        }
        if (mBAnimation != null) {
            mBAnimation.end();
        }
    }

    @Override
    public void onAlarmCompleted() {
        // The flag is set before finish, so the onStop that follows takes the completed branch.
        // Posting to the UI thread lets the alarm report completion from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCompleted = true;
                finish();
            }
        });
    }
}

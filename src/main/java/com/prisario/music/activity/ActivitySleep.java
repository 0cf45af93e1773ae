/*
 * The sleep timer screen. It builds one row for each preset of minutes, plus rows for "end of the
 * song" and "turn off", and each row drives the shared SleepTimerManager. The radio group stores
 * what happens when the time is up. The screen listens to the timer so its text follows changes,
 * whatever their source, and it stops listening when it is destroyed.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;

import app.audio.MusicFormat;
import app.audio.SleepTimerManager;
import app.music.MusicPreferences;
import media.adfree.music.mp3player.R;
import util.StatusBarUtil;

/**
 * The sleep timer: pick a number of minutes or the end of the playing song, see the time left,
 * turn it off, and choose whether playback stops or the player closes when the time is up.
 */
public class ActivitySleep extends BaseActivity implements SleepTimerManager.SleepTimerListener {

    /**
     * The preset lengths in minutes, shown in this order.
     */
    private static final int[] MINUTES = {15, 30, 45, 60, 90};

    private TextView stateText;
    private View turnOffRow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_sleep_timer);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        stateText = findViewById(R.id.sleep_state);
        LinearLayout options = findViewById(R.id.sleep_options);
        SleepTimerManager timer = SleepTimerManager.getInstance();
        for (int minutes : MINUTES) {
            addOption(options, getString(R.string.sleep_minutes, minutes)).setOnClickListener(
                    v -> timer.start(minutes * DateUtils.MINUTE_IN_MILLIS));
        }
        addOption(options, getString(R.string.sleep_end_of_song)).setOnClickListener(v -> timer.stopAfterSong());
        // Kept in a field, so onSleepTimerChanged can hide the row when the timer is off.
        turnOffRow = addOption(options, getString(R.string.sleep_turn_off));
        turnOffRow.setOnClickListener(v -> timer.cancel());

        // 0 stops playback, 1 closes the player.
        RadioGroup endAction = findViewById(R.id.sleep_end_action);
        endAction.check(MusicPreferences.getInstance().getAfterTimerOperation() == 0
                ? R.id.sleep_end_action_stop : R.id.sleep_end_action_exit);
        endAction.setOnCheckedChangeListener((group, checkedId) -> {
            MusicPreferences.getInstance().setAfterTimerOperation(checkedId == R.id.sleep_end_action_stop ? 0 : 1);
            // Redraws the state at once, because the text shown for stop mode 1 depends on this
            // choice.
            onSleepTimerChanged(timer.getStopMode(), timer.getStopTime());
        });

        // The listener is registered first and the current state drawn right after, so the screen
        // starts correct and then follows every change.
        timer.addListener(this);
        onSleepTimerChanged(timer.getStopMode(), timer.getStopTime());
    }

    private View addOption(LinearLayout options, String text) {
        TextView row = (TextView) getLayoutInflater().inflate(R.layout.activity_sleep_item, options, false);
        row.setText(text);
        options.addView(row);
        return row;
    }

    @Override
    public void onSleepTimerChanged(int stopMode, long stopTime) {
        // Mode 0 shows the countdown text with stopTime, mode 1 shows the text for the chosen end
        // action, and any other mode shows the close text.
        if (stopMode == 0) {
            stateText.setText(getString(R.string.sleep_state_countdown, MusicFormat.formatTime(stopTime)));
        } else if (stopMode == 1) {
            stateText.setText(MusicPreferences.getInstance().getAfterTimerOperation() == 0
                    ? R.string.sleep_end_stop : R.string.sleep_end_exit);
        } else {
            stateText.setText(R.string.close);
        }
        // The turn-off row is hidden only in mode 2.
        turnOffRow.setVisibility(stopMode == 2 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // The manager is a singleton, so the listener must be dropped here, or the manager keeps
        // calling a destroyed screen.
        SleepTimerManager.getInstance().removeListener(this);
        super.onDestroy();
    }
}

/*
 * Runs the equalizer screen: a horizontal list of band sliders; dials and boxes for bass,
 * virtualizer, volume boost, balance and reverb; and a player volume slider. Each control starts
 * from a fraction read from EqualizerManager or PlayerManager and scaled by the control's max.
 * User changes go back as progress divided by max. onEqualizerChanged redraws the preset label and
 * icon, the enabled states and the band values from the manager's current state; initView and
 * resetEqualizer call it directly, and it also carries a subscriber annotation. Touch handling
 * keeps the scroll view and the band list from taking over drags that start on sliders and dials.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.EqualizerAdapter;

import app.audio.PlayerManager;

import bus.Subscribe;

import com.lb.library.AndroidUtil;
import com.lb.library.permission.PermissionHelper;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.SmoothLinearLayoutManager;

import config.ConfigManager;

import equalizer.EqualizerDialogs;
import equalizer.EqualizerHelper;
import equalizer.EqualizerManager;
import equalizer.EqualizerPopup;
import equalizer.EqualizerState;

import app.feature.FeatureFlags;

import helper.EqualizerTouchHelper;

import media.adfree.music.mp3player.R;

import app.music.AppExitHelper;

import app.task.TaskScheduler;

import util.StatusBarUtil;
import util.ViewUtils;

public class ActivityEqualizer extends BaseActivity implements RotateStepBar.OnRotateChangedListener,
        SelectBox.OnSelectChangedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        PlayerManager.PlayerListener {
    /**
     * Permission set checked before opening the visualizer and requested when it is missing.
     */
    private static final String[] RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};
    /**
     * Request code that onRequestPermissionsResult matches to recognise this request.
     */
    private static final int REQUEST_RECORD_AUDIO = 0x5B;
    /**
     * Sees every touch before normal dispatch, through dispatchTouchEvent.
     */
    private EqualizerTouchHelper touchHelper;
    private NestedScrollView scrollView;
    private TextView presetText;
    private ImageView iconView;
    private LinearLayout textParent;
    private SelectBox equalizerBox;
    private RecyclerView recyclerView;
    private EqualizerAdapter bandAdapter;
    private SelectBox volumeBoostBox;
    private SelectBox balanceBox;
    private RotateStepBar bassRotate;
    private RotateStepBar virtualRotate;
    private TextView reverbText;
    private SeekBar volumeBoostSeek;
    private SeekBar volumeSeek;
    private RotateStepBar leftRotate;
    private RotateStepBar rightRotate;

    /**
     * The type dialog gets resetEqualizer as its callback, so a choice made there rebuilds the
     * band list.
     */
    private void onTypeIconClick(View view) {
        EqualizerDialogs.showTypeDialog(this, this::resetEqualizer);
    }

    /**
     * Used while a slider or dial is dragged, so the vertical scroll view does not take over the
     * gesture.
     */
    private void disallowParentIntercept(boolean disallow) {
        scrollView.requestDisallowInterceptTouchEvent(disallow);
    }

    /**
     * Rebuilds the band rows from the band count as read now. It then passes a synthetic change to
     * onEqualizerChanged so the rest of the screen follows.
     */
    private void resetEqualizer() {
        bandAdapter.setBands(EqualizerHelper.getBandCount());
        onEqualizerChanged(new EqualizerState.StateChange(false, false, false, true));
    }

    @Override
    public void refreshEffects() {
        // Skipped while the user holds the slider, so a player callback cannot move it under the
        // finger. Example: with volume 0.5 and a max of 100, progress is set to 50.
        if (!volumeSeek.isPressed()) {
            volumeSeek.setProgress((int) (PlayerManager.getInstance().getVolume() * volumeSeek.getMax()));
        }
    }

    /**
     * position indexes the reverb name array directly; a value outside the array throws.
     */
    public void showReverbText(int position) {
        String[] reverb = getResources().getStringArray(R.array.equalizer_free_verb);
        reverbText.setText(reverb[position]);
    }

    /**
     * Rereads each effect value from the manager and scales it to each control's max. For the
     * volume boost slider, setProgress writes nothing back, because onProgressChanged acts only on
     * user changes.
     */
    public void refreshViews() {
        bandAdapter.notifyDataSetChanged();
        bassRotate.setProgress((int) (EqualizerManager.getInstance().getBass() * bassRotate.getMax()));
        virtualRotate.setProgress((int) (EqualizerManager.getInstance().getVirtualizer() * virtualRotate.getMax()));
        volumeBoostBox.setSelected(EqualizerManager.getInstance().isVolumeBoostEnabled());
        volumeBoostSeek.setProgress((int) (EqualizerManager.getInstance().getVolumeBoost() * volumeBoostSeek.getMax()));
        balanceBox.setSelected(EqualizerManager.getInstance().isBalanceEnabled());
        leftRotate.setProgress((int) (EqualizerManager.getInstance().getLeftVolume() * leftRotate.getMax()));
        rightRotate.setProgress((int) (EqualizerManager.getInstance().getRightVolume() * rightRotate.getMax()));
        showReverbText(EqualizerManager.getInstance().getReverb());
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        findViewById(R.id.equalizer_back).setOnClickListener(this);
        findViewById(R.id.equalizer_reset).setOnClickListener(this);
        findViewById(R.id.equalizer_effect_group).setOnClickListener(this);
        findViewById(R.id.equalizer_visualizer).setOnClickListener(this);
        scrollView = findViewById(R.id.equalizer_scroll_view);
        equalizerBox = findViewById(R.id.equalizer_box);
        equalizerBox.setOnSelectChangedListener(this);

        textParent = findViewById(R.id.equalizer_text_parent);
        textParent.setOnClickListener(this);

        iconView = findViewById(R.id.equalizer_icon);
        iconView.setOnClickListener(this);
        presetText = findViewById(R.id.equalizer_text);
        ImageView iconType = findViewById(R.id.menu_equalizer_type);
        iconType.setOnClickListener(view -> onTypeIconClick(view));
        // The type menu icon is hidden whenever the ten-band equalizer is unsupported.
        if (!FeatureFlags.isSupported(FeatureFlags.TEN_BAND_EQUALIZER)) {
            iconType.setVisibility(View.GONE);
        }
        recyclerView = findViewById(R.id.equalizer_recycler);
        bandAdapter = new EqualizerAdapter(getLayoutInflater());
        // Bands start enabled or disabled with the equalizer switch; afterwards onEqualizerChanged
        // keeps them in step.
        bandAdapter.setBands(EqualizerHelper.getBandCount());
        bandAdapter.setOnSeekBarChangeListener(this);
        bandAdapter.setBandsEnabled(EqualizerManager.getInstance().isEnabled());
        SmoothLinearLayoutManager layoutManager = new SmoothLinearLayoutManager(this, RecyclerView
                .HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(bandAdapter);
        layoutManager.attach(recyclerView);

        reverbText = findViewById(R.id.equalizer_reverb);
        reverbText.setOnClickListener(this);
        showReverbText(EqualizerManager.getInstance().getReverb());

        bassRotate = findViewById(R.id.equalizer_bass_rotate);
        bassRotate.setOnRotateChangedListener(this);
        virtualRotate = findViewById(R.id.equalizer_virtual_rotate);
        virtualRotate.setOnRotateChangedListener(this);
        // Dial positions are manager fractions scaled to each dial's max. For example, 0.25 on a
        // dial with max 20 gives 5, and the cast truncates any remainder.
        bassRotate.setProgress((int) (EqualizerManager.getInstance().getBass() * bassRotate.getMax()));
        virtualRotate.setProgress((int) (EqualizerManager.getInstance().getVirtualizer() * virtualRotate.getMax()));

        volumeBoostBox = findViewById(R.id.equalizer_volume_boost_box);
        volumeBoostBox.setOnSelectChangedListener(this);
        volumeBoostSeek = findViewById(R.id.equalizer_volume_boost_progress);
        volumeBoostSeek.setOnSeekBarChangeListener(this);
        volumeSeek = findViewById(R.id.equalizer_volume_progress);
        volumeSeek.setOnSeekBarChangeListener(this);

        volumeBoostBox.setSelected(EqualizerManager.getInstance().isVolumeBoostEnabled());
        // The main volume comes from the player, not from the equalizer manager.
        volumeSeek.setProgress((int) (PlayerManager.getInstance().getVolume() * volumeSeek.getMax()));
        volumeBoostSeek.setProgress((int) (EqualizerManager.getInstance().getVolumeBoost() * volumeBoostSeek.getMax()));

        balanceBox = findViewById(R.id.equalizer_balance_box);
        balanceBox.setOnSelectChangedListener(this);
        leftRotate = findViewById(R.id.equalizer_left_rotate);
        leftRotate.setOnRotateChangedListener(this);
        rightRotate = findViewById(R.id.equalizer_right_rotate);
        rightRotate.setOnRotateChangedListener(this);
        balanceBox.setSelected(EqualizerManager.getInstance().isBalanceEnabled());
        leftRotate.setProgress((int) (EqualizerManager.getInstance().getLeftVolume() * leftRotate.getMax()));
        rightRotate.setProgress((int) (EqualizerManager.getInstance().getRightVolume() * rightRotate.getMax()));
        // The touch helper is given the equalizer switch and the views it watches;
        // dispatchTouchEvent consults it for every touch.
        touchHelper = new EqualizerTouchHelper(this);
        touchHelper.setSelectBox(equalizerBox);
        touchHelper.addViews(textParent, recyclerView, bassRotate, virtualRotate, reverbText);
        // One pass with a synthetic change fills the preset and state views from the manager
        // before any change event arrives.
        onEqualizerChanged(new EqualizerState.StateChange(true, true, false, true));
        ConfigManager.getInstance().register(this);
        PlayerManager.getInstance().addListener(this);
        // Attached only on first creation; an activity recreated from saved state skips it.
        if (savedInstanceState == null) {
            AppExitHelper.attach(this, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    public void onRotateChange(final RotateStepBar stepBar, final int progress) {
        // The manager write is handed to TaskScheduler under the key onRotateChange with a 100 ms
        // delay, and the percent is computed when the task runs. For example, progress 30 on a
        // dial with max 60 gives 0.5. Each dial maps to its own setter, and any other bar is
        // ignored.
        TaskScheduler.schedule("onRotateChange", new Runnable() {
            @Override
            public void run() {
                float percent = progress / (float) stepBar.getMax();
                if (stepBar == bassRotate) {
                    EqualizerManager.getInstance().setBass(percent, true);
                } else if (stepBar == virtualRotate) {
                    EqualizerManager.getInstance().setVirtualizer(percent, true);
                } else if (stepBar == leftRotate) {
                    EqualizerManager.getInstance().setLeftVolume(percent);
                } else if (stepBar == rightRotate) {
                    EqualizerManager.getInstance().setRightVolume(percent);
                }
            }
        }, 100L);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the helper claims the event, normal dispatch is skipped and no view receives it.
        return touchHelper.onDispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean isClick, boolean selected) {
        // View enabling follows selected on every call. The manager is written only when isClick
        // is true, that is when the user tapped the box.
        if (equalizerBox == selectBox) {
            if (isClick) {
                EqualizerManager.getInstance().setEnabled(selected, true);
            }
        } else if (volumeBoostBox == selectBox) {
            volumeBoostSeek.setEnabled(selected);
            if (isClick) {
                EqualizerManager.getInstance().setVolumeBoostEnabled(selected, true);
            }
        } else if (balanceBox == selectBox) {
            leftRotate.setEnabled(selected);
            rightRotate.setEnabled(selected);
            findViewById(R.id.equalizer_left_text).setEnabled(selected);
            findViewById(R.id.equalizer_right_text).setEnabled(selected);
            if (isClick) {
                EqualizerManager.getInstance().setBalanceEnabled(selected, true);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releases the lock taken in onStartTrackingTouch on both the band list and the scroll
        // view.
        recyclerView.requestDisallowInterceptTouchEvent(false);
        disallowParentIntercept(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.equalizer_icon:
                // With preset index 0, the icon offers to save the settings instead of opening the
                // popup; the break leaves the case before the popup line.
                if (EqualizerManager.getInstance().getCurrentState().getPresetIndex() == 0) {
                    EqualizerDialogs.showSaveDialog(this);
                    break;
                }
                new EqualizerPopup(this).show(textParent);
                break;
            case R.id.equalizer_text_parent:
                new EqualizerPopup(this).show(textParent);
                break;
            case R.id.equalizer_back:
                onBackPressed();
                break;
            case R.id.equalizer_reset:
                EqualizerDialogs.showResetDialog(this);
                break;
            case R.id.equalizer_reverb:
                // The callback only relabels the reverb text, using the chosen position as the
                // array index.
                EqualizerDialogs.showReverbDialog(this, new EqualizerDialogs.OnReverbSelectListener() {

                    @Override
                    public void onReverbSelected(int position) {
                        showReverbText(position);
                    }
                });
                break;
            case R.id.equalizer_effect_group:
                ActivityEffectGroup.start(this);
                break;
            case R.id.equalizer_visualizer:
                // The visualizer hears the player only with the record-audio permission; it is
                // asked for first and the screen opens on the answer.
                if (PermissionHelper.hasPermissions(this, RECORD_AUDIO)) {
                    AndroidUtil.start(this, ActivityVisualizer.class);
                } else {
                    ActivityCompat.requestPermissions(this, RECORD_AUDIO, REQUEST_RECORD_AUDIO);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reacts only to this screen's request code; results for other codes go only to the base
        // handling.
        if (requestCode == REQUEST_RECORD_AUDIO) {
            AndroidUtil.start(this, ActivityVisualizer.class);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made at the end of initView, after the base teardown.
        super.onDestroy();
        ConfigManager.getInstance().unregister(this);
        PlayerManager.getInstance().removeListener(this);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Back from the effect groups, whose choice changed the effects outside this screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshViews();
    }

    @Subscribe
    public void onEqualizerChanged(EqualizerState.StateChange stateChange) {
        EqualizerState equalizeState = EqualizerManager.getInstance().getCurrentState();
        // Example: preset index 3 gives index 2 and PRESET_ICONS[2], and preset index 0 gives -1
        // and the save icon. An index past the array, or below -1, keeps the generic defined icon.
        if (stateChange.isPresetChanged()) {
            presetText.setText(equalizeState.getPreset().getName(this));
            int iconRes = R.drawable.vector_effect_defined;
            int index = equalizeState.getPresetIndex() - 1;
            // preset index 0 shows the save icon, known presets their own icon
            if (index >= 0 && index < EqualizerPopup.PRESET_ICONS.length) {
                iconRes = EqualizerPopup.PRESET_ICONS[index];
            } else if (index == -1) {
                iconRes = R.drawable.vector_equalizer_save;
            }
            iconView.setImageResource(iconRes);
        }
        if (stateChange.isEnabledChanged()) {
            // The enabled state is read from the manager, not from stateChange, and applied to the
            // bands, the switch, the preset text and three control groups.
            boolean enable = EqualizerManager.getInstance().isEnabled();
            bandAdapter.setBandsEnabled(enable);
            equalizerBox.setSelected(enable);
            ViewUtils.setEnabled(textParent, enable);
            ViewUtils.setEnabled(findViewById(R.id.equalizer_seek_parent), enable);
            ViewUtils.setEnabled(findViewById(R.id.equalizer_bass_parent), enable);
            ViewUtils.setEnabled(findViewById(R.id.equalizer_reverb), enable);
        }
        // The null check covers a call before the band adapter is built; otherwise the existing
        // rows take the current band values.
        if (stateChange.isValueChanged() && bandAdapter != null) {
            bandAdapter.updateBandValues();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Both the horizontal band list and the outer scroll view are told not to intercept, so a
        // drag stays with the slider until onStopTrackingTouch.
        recyclerView.requestDisallowInterceptTouchEvent(true);
        disallowParentIntercept(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are written back, so the setProgress calls in refreshEffects and
        // refreshViews trigger no writes from here.
        if (fromUser) {
            float percent = progress / (float) seekBar.getMax();
            if (seekBar == volumeSeek) {
                PlayerManager.getInstance().setVolume(percent);
            } else if (seekBar == volumeBoostSeek) {
                EqualizerManager.getInstance().setVolumeBoost(percent, true);
            } else {
                // Any other seek bar is taken as a band slider whose index is stored as a tag; a
                // bar without that tag fails the Integer unboxing. The fraction, for example 0.5,
                // passes through toBandValue before it is stored for that band.
                int index = (Integer) seekBar.getTag(R.id.seek_bar_index);
                EqualizerManager.getInstance().getCurrentState().setBandValue(index, EqualizerHelper.toBandValue(percent));
            }
        }
    }

    @Override
    public void onRotateTouch(RotateStepBar stepBar, boolean isTouch) {
        // Dials lock and release only the outer scroll view, not the band list.
        disallowParentIntercept(isTouch);
    }
}

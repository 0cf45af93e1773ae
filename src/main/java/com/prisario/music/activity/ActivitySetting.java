package com.prisario.music.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.artwork.BluetoothConnectedEvent;
import app.dialog.ReplayGainDialog;
import app.theme.Theme;
import app.ui.preference.EqualizerPreferenceController;
import app.ui.preference.LibraryPreferenceController;
import app.ui.preference.PlaybackPreferenceController;
import app.ui.preference.PreferenceController;
import app.ui.preference.ScanPreferenceController;
import app.ui.preference.StatusBarLyricsPreferenceController;
import media.adfree.music.mp3player.R;
import theme.ThemeManager;
import util.StatusBarUtil;

/**
 * The settings screen. Each group of rows is wired by its PreferenceController; the screen hands
 * them its lifecycle, theme changes and events (from AudioController and from its dialogs through
 * dispatchData).
 */
public class ActivitySetting extends BaseActivity {

    /**
     * The Bluetooth connect permission asked for by the Bluetooth auto-start row.
     */
    public static final int REQUEST_BLUETOOTH_CONNECT = 11;

    private final List<PreferenceController> controllers = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_title);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        controllers.add(new LibraryPreferenceController(this));
        controllers.add(new ScanPreferenceController(this));
        controllers.add(new PlaybackPreferenceController(this));
        controllers.add(new EqualizerPreferenceController(this));
        controllers.add(new StatusBarLyricsPreferenceController(this));
        // The ReplayGain preamp row has no controller of its own: it only opens its dialog.
        findViewById(R.id.preference_replay_gain).setOnClickListener(
                v -> ReplayGainDialog.newInstance().show(getSupportFragmentManager(), null));
        // The rows that follow the theme (dark mode, cover as background) start from the current one.
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        for (PreferenceController controller : controllers) {
            controller.onConfigChanged(theme);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (PreferenceController controller : controllers) {
            controller.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (PreferenceController controller : controllers) {
            controller.onResume();
        }
    }

    /**
     * The controllers' onStop drops what their constructors registered (the sleep timer
     * listener), so it runs once, when the screen goes away; the rows keep following the timer
     * while ActivitySleep is on top.
     */
    @Override
    protected void onDestroy() {
        for (PreferenceController controller : controllers) {
            controller.onStop();
        }
        super.onDestroy();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        for (PreferenceController controller : controllers) {
            controller.onConfigChanged(theme);
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        for (PreferenceController controller : controllers) {
            controller.onEvent(event);
        }
    }

    /**
     * A granted Bluetooth connect permission turns Bluetooth auto-start on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_BLUETOOTH_CONNECT && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onEvent(new BluetoothConnectedEvent());
        }
    }
}

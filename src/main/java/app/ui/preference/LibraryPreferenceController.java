/*
 * Wires the library and appearance rows of a settings screen. The constructor looks up each row,
 * fills summaries and tips from current state, and routes clicks to one onClick that opens screens
 * or dialogs by view id. The sleep row follows SleepTimerManager through a listener added in the
 * constructor and removed in onStop. Theme changes come back through onConfigChanged, and a
 * shuffle-change event refreshes the main activity.
 */
package app.ui.preference;

import android.view.View;

import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.AndroidUtil;

import app.base.Refreshable;

import app.audio.AudioController;
import app.audio.MusicFormat;
import app.audio.SleepTimerManager;
import app.dialog.AccentColorDialog;
import app.dialog.ShuffleSettingDialog;
import app.dialog.TabManagerDialog;
import app.music.MusicPreferences;
import theme.ThemeManager;

import app.library.LibraryOrder;

import media.adfree.music.mp3player.R;

import app.theme.Theme;

public class LibraryPreferenceController extends PreferenceController implements View.OnClickListener,
        SleepTimerManager.SleepTimerListener, PreferenceItemView.OnPreferenceChangedListener {
    /**
     * Kept as fields because listener callbacks and onConfigChanged update these rows after
     * construction.
     */
    private PreferenceItemView sleepPref;
    private PreferenceItemView darkModePref;
    private PreferenceItemView shufflePref;
    private PreferenceItemView autoSkinPref;

    public LibraryPreferenceController(BaseActivity activity) {
        super(activity);

        PreferenceItemView libraryOrderPref = activity.findViewById(R.id.preference_library_order);
        libraryOrderPref.setSummaryOn(getLibraryOrderSummary());
        libraryOrderPref.setOnClickListener(this);

        activity.findViewById(R.id.preference_scan).setOnClickListener(this);

        sleepPref = activity.findViewById(R.id.preference_sleep);
        sleepPref.setOnClickListener(this);
        SleepTimerManager.getInstance().addListener(this);
        // Called once by hand so the tips show the timer's current state before any change is
        // reported.
        onSleepTimerChanged(SleepTimerManager.getInstance().getStopMode(), SleepTimerManager.getInstance().getStopTime());

        darkModePref = activity.findViewById(R.id.preference_dark_mode);
        darkModePref.setOnClickListener(this);

        shufflePref = activity.findViewById(R.id.preference_shuffle_button);
        shufflePref.setOnClickListener(this);
        // Starts unselected, and nothing in this controller selects it later.
        shufflePref.setSelected(false);

        View accentColorPref = activity.findViewById(R.id.preference_accent_color);
        accentColorPref.setOnClickListener(this);

        View themePref = activity.findViewById(R.id.preference_theme);
        themePref.setOnClickListener(this);

        autoSkinPref = activity.findViewById(R.id.preference_auto_skin);
        autoSkinPref.setOnPreferenceChangedListener(this);
    }

    private String getLibraryOrderSummary() {
        // Inserts the current order summary from LibraryOrder into the custom-tip format string.
        return activity.getString(R.string.library_order_custom_tip, LibraryOrder.getOrderSummary());
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean isChecked) {
        if (view.getId() == R.id.preference_auto_skin) {
            ((ThemeManager) ThemeManager.getInstance().getThemeStore()).setAutoSkin(isChecked);
        }
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof ShuffleSettingDialog.ShuffleChangedEvent) {
            // Only listeners that are MainActivity instances are refreshed; other AudioController
            // listeners do not hear of the shuffle change.
            for (Refreshable refreshable : AudioController.getInstance().getListeners()) {
                if (refreshable instanceof MainActivity) {
                    refreshable.refresh();
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Undoes the registration made in the constructor, so the manager stops calling back into
        // this controller.
        SleepTimerManager.getInstance().removeListener(this);
    }

    @Override
    public void onConfigChanged(Theme theme) {
        super.onConfigChanged(theme);
        // Both rows are re-synced from the applied theme, because the dark-mode click below only
        // asks the theme store to change.
        darkModePref.setSelected(theme.isDark());
        autoSkinPref.refreshValue(false);
    }

    @Override
    public void onSleepTimerChanged(int stopMode, long stopTime) {
        String tips = "";
        // Mode 0 shows the formatted stopTime, mode 1 shows whether playback stops or the app
        // exits afterwards, and mode 2 shows the close text. Any other mode returns early and
        // leaves the previous tips in place.
        switch (stopMode) {
            case 0:
                tips = MusicFormat.formatTime(stopTime);
                break;
            case 1:
                int afterTimerOperation = MusicPreferences.getInstance().getAfterTimerOperation();
                // An after-timer operation of 0 shows the stop text; every other value shows the
                // exit text.
                if (afterTimerOperation == 0) {
                    tips = activity.getString(R.string.sleep_end_stop);
                } else {
                    tips = activity.getString(R.string.sleep_end_exit);
                }
                break;
            case 2:
                tips = activity.getString(R.string.close);
                break;
            default:
                return;
        }
        sleepPref.setTips(tips);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_scan) {
            AndroidUtil.start(activity, ScanMusicActivity.class);
        } else if (v.getId() == R.id.preference_sleep) {
            AndroidUtil.start(activity, ActivitySleep.class);
        } else if (v.getId() == R.id.preference_shuffle_button) {
            ShuffleSettingDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_library_order) {
            TabManagerDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_dark_mode) {
            ThemeManager themeManager = (ThemeManager) ThemeManager.getInstance().getThemeStore();
            // Requests the opposite of the current theme's darkness, so a dark theme asks for
            // light. The row's selected state is set in onConfigChanged, not here.
            themeManager.setDarkMode(!themeManager.getCurrentTheme().isDark());
        } else if (v.getId() == R.id.preference_accent_color) {
            new AccentColorDialog().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_theme) {
            AndroidUtil.start(activity, ActivityTheme.class);
        }
    }
}

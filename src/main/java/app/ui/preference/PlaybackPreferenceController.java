/*
 * Drives the playback section of a settings screen. The constructor finds each row, attaches this
 * controller as click or change listener, and fills summaries from MusicPreferences; after that,
 * onClick, onPreferenceChanged and onEvent keep the rows and player services in step. Choices made
 * in dialogs are written back to MusicPreferences by the dialog callbacks, which then call the
 * matching refresh method. The battery-optimization flow spans two calls:
 * requestBatteryOptimizationExemption sets awaitingBatteryResult before leaving for system
 * settings, and onResume clears it and reports success once the app is exempt.
 */
package app.ui.preference;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import com.prisario.music.activity.ActivityDuplicatedFinder;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

import app.artwork.BluetoothConnectedEvent;
import app.artwork.PlaybackSettingsEvent;
import app.artwork.ToggleHolder;
import app.audio.AudioController;
import app.audio.DisplayConfig;
import app.audio.PlayerManager;
import app.audio.ShakeManager;
import app.dialog.FadeDurationDialog;
import app.dialog.ShakeLevelDialog;
import app.dialog.SimultaneousTipDialog;
import app.music.DialogBuilder;
import app.music.MusicPreferences;

import dialog.ConfirmDialog;
import dialog.ConfirmDialog.ConfirmDialogBuilder;
import app.alert.ListDialog;
import app.alert.ListDialog.ListDialogBuilder;
import dialog.PlaylistLoader;

import media.adfree.music.mp3player.R;

import app.bluetooth.BluetoothLyricManager;

import util.AppLog;
import app.util.ArrayUtil;
import app.util.DeviceUtil;
import app.util.RomUtil;
import app.util.ToastUtil;

public class PlaybackPreferenceController extends PreferenceController implements View.OnClickListener, PreferenceItemView.OnPreferenceChangedListener {
    /**
     * Runtime permission checked before bluetooth auto start may be selected, on devices where
     * DeviceUtil says it is required.
     */
    public static final String[] bluetoothPermissions = new String[]{"android.permission.BLUETOOTH_CONNECT"};
    private final PreferenceItemView gaplessPref;
    private final PreferenceItemView fadeDurationPref;
    private final PreferenceItemView shakeLevelPref;
    private final PreferenceItemView searchQueuePref;
    private final PreferenceItemView timeSkipPref;
    private final PreferenceItemView bluetoothAutoStartPref;
    private final PreferenceItemView swipeSongsPref;
    private final PreferenceItemView bluetoothLyricPref;
    /**
     * shakeLevelDivider may be null, so every use of it is guarded.
     */
    private View shakeLevelDivider;
    private View timeSkipDivider;
    /**
     * Set when the app leaves for a battery settings screen; onResume reads and clears it to check
     * the result once.
     */
    private boolean awaitingBatteryResult;

    public PlaybackPreferenceController(BaseActivity activity) {
        super(activity);

        PreferenceItemView volumeFadePref = activity.findViewById(R.id.preference_volume_fade);
        volumeFadePref.setOnPreferenceChangedListener(this);

        PreferenceItemView shakeChangeMusicPref = activity.findViewById(R.id.preference_shake_change_music);
        shakeChangeMusicPref.setOnPreferenceChangedListener(this);

        PreferenceItemView simultaneousPlayPref = activity.findViewById(R.id.preference_simultaneous_play);
        simultaneousPlayPref.setOnPreferenceChangedListener(this);

        View qualityLogoPref = activity.findViewById(R.id.preference_quality_logo);
        // The quality-logo row and its divider are always hidden here, and no listener is attached
        // to that row.
        qualityLogoPref.setVisibility(View.GONE);
        activity.findViewById(R.id.preference_quality_logo_divider).setVisibility(View.GONE);

        View findDuplicatePref = activity.findViewById(R.id.preference_find_duplicate);
        findDuplicatePref.setOnClickListener(this);

        timeSkipPref = activity.findViewById(R.id.preference_time_forward_backward);
        timeSkipDivider = activity.findViewById(R.id.preference_time_forward_backward_divider);
        timeSkipPref.setOnClickListener(this);
        // Fills the summary from the stored value before the first click.
        refreshTimeSkip();

        bluetoothLyricPref = activity.findViewById(R.id.preference_bluetooth_lyric);
        bluetoothLyricPref.setOnClickListener(this);

        PreferenceItemView backgroundKeepAlivePref = activity.findViewById(R.id.preference_keep_alive_background);
        // The keep-alive row is wired only when DeviceUtil reports support; otherwise the row and
        // its divider are hidden.
        if (DeviceUtil.supportsKeepAlive()) {
            backgroundKeepAlivePref.setOnClickListener(this);
        } else {
            backgroundKeepAlivePref.setVisibility(View.GONE);
            activity.findViewById(R.id.preference_keep_alive_background_divider).setVisibility(View.GONE);
        }

        shakeLevelPref = activity.findViewById(R.id.preference_shake_level);
        shakeLevelDivider = activity.findViewById(R.id.preference_shake_level_divider);
        boolean shakeEnabled = MusicPreferences.getInstance().isShakeChangeMusic();
        // The shake-level row is shown only while shake-to-change is on; onPreferenceChanged
        // repeats the same toggle whenever the switch changes.
        shakeLevelPref.setVisibility(shakeEnabled ? View.VISIBLE : View.GONE);
        if (shakeLevelDivider != null) {
            shakeLevelDivider.setVisibility(shakeEnabled ? View.VISIBLE : View.GONE);
        }
        shakeLevelPref.setOnClickListener(this);
        refreshShakeLevel();

        searchQueuePref = activity.findViewById(R.id.preference_queue_for_searching);
        searchQueuePref.setOnClickListener(this);
        // The summary reflects the stored queue mode from the start.
        refreshSearchQueueSummary();

        swipeSongsPref = activity.findViewById(R.id.preference_swipe_change_songs);
        swipeSongsPref.setOnPreferenceChangedListener(this);

        gaplessPref = activity.findViewById(R.id.preference_gapless_playback);
        gaplessPref.setOnPreferenceChangedListener(this);
        fadeDurationPref = activity.findViewById(R.id.preference_fade_duration);
        fadeDurationPref.setOnClickListener(this);

        bluetoothAutoStartPref = activity.findViewById(R.id.preference_bluetooth_auto_start);
        bluetoothAutoStartPref.setOnClickListener(this);
        // A stale selection is cleared at start-up when the permission is required but not
        // granted, so the row does not show as on without it.
        if (bluetoothAutoStartPref.isSelected() && DeviceUtil.requiresBluetoothConnectPermission()) {
            if (!PermissionHelper.hasPermissions(activity, bluetoothPermissions)) {
                bluetoothAutoStartPref.setSelected(false);
            }
        }

        // Runs after fadeDurationPref is assigned; calling it earlier would dereference a null
        // field.
        refreshFadeDuration();
    }

    private void onBluetoothLyricConfirm(DialogInterface dialog, int which) {
        // Closes the dialog, then marks the row on and enables BluetoothLyricManager; only the
        // confirm button leads here.
        dialog.dismiss();
        bluetoothLyricPref.setSelected(true);
        BluetoothLyricManager.getInstance().setEnabled(true);
    }

    private void onTimeSkipSelected(int[] secondsValues, AdapterView<?> parent, View view, int position, long id) {
        // Closes open dialogs through PlaylistLoader before saving the choice from the list built
        // in showTimeSkipDialog.
        PlaylistLoader.dismissAll();
        // Stores the chosen seconds, not the index: picking the third item stores 15 from
        // secondsValues.
        MusicPreferences.getInstance().putInt("time_forward_backward", secondsValues[position]);
        refreshTimeSkip();
    }

    private void onBatteryPermissionConfirm(DialogInterface dialog, int which) {
        PlaylistLoader.dismissAll();
        // A toast appears only when no settings screen could be opened; a screen that did open is
        // checked later in onResume.
        boolean success = requestBatteryOptimizationExemption(activity);
        if (!success) {
            ToastUtil.show(activity, R.string.open_permission_failed);
        }
    }

    private void onSearchQueueSelected(AdapterView<?> parent, View view, int position, long id) {
        PlaylistLoader.dismissAll();
        // The list position is stored as is: 0 for all songs and 1 for search results, matching
        // the order in which showSearchQueueDialog adds the items.
        MusicPreferences.getInstance().putInt("queue_for_searching", position);
        refreshSearchQueueSummary();
    }

    private boolean requestBatteryOptimizationExemption(Context context) {
        // Below API 23 nothing is attempted and the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Set before any attempt, so onResume checks the exemption after the user comes back,
            // even if every attempt below fails.
            awaitingBatteryResult = true;
            // MIUI has its own background settings screen, try it first
            if (RomUtil.isMiui()) {
                // An exception from this vendor screen is logged, and control falls through to the
                // standard per-app request.
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                    intent.putExtra("package_name", context.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    AppLog.error(PlaybackPreferenceController.class.getSimpleName(), e);
                }
            }
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // Targets this package through a package: URI, so the system asks about this app
                // alone.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                // When the per-app request cannot be started, the general list is tried; if that
                // also fails, the method ends with false.
                AppLog.error(PlaybackPreferenceController.class.getSimpleName(), e);
                // Fall back to the general battery optimization list
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                } catch (Exception exception) {
                    AppLog.error(PlaybackPreferenceController.class.getSimpleName(), exception);
                }
            }
        }
        return false;
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean isChecked) {
        if (view.getId() == R.id.preference_volume_fade) {
            AudioController.getInstance().setVolumeFadeEnabled(isChecked);
        } else if (view.getId() == R.id.preference_gapless_playback) {
            AudioController.getInstance().setGaplessPlayback(isChecked);
            // Turning gapless off while the stored fade is 0 resets the fade to 3000 ms, so the
            // fade row then shows 3 seconds instead of 0.
            if (!isChecked && MusicPreferences.getInstance().getInt("fade_duration", 3000) == 0) {
                MusicPreferences.getInstance().putInt("fade_duration", 3000);
            }
            // Runs for both on and off, because refreshFadeDuration shows 0 whenever gapless is
            // on.
            refreshFadeDuration();
        } else if (view.getId() == R.id.preference_shake_change_music) {
            shakeLevelPref.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (shakeLevelDivider != null) {
                shakeLevelDivider.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
            ShakeManager.getInstance().setEnabled(isChecked);
        } else if (view.getId() == R.id.preference_quality_logo) {
            DisplayConfig.setQualityLogoVisible(isChecked);
        } else if (view.getId() == R.id.preference_simultaneous_play) {
            PlayerManager.getInstance().setSimultaneousPlay(isChecked);
            // The tip dialog appears only when the option is turned on.
            if (isChecked) {
                SimultaneousTipDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            }
        } else if (view.getId() == R.id.preference_swipe_change_songs) {
            // No setting is written here; the new value is handed to AudioController's listeners
            // as a ToggleHolder.
            AudioController.getInstance().notifyListenersObject(new ToggleHolder(isChecked));
        }
    }

    @Override
    public void onEvent(Object event) {
        // The base implementation is empty, so this call adds no behaviour of its own.
        super.onEvent(event);
        if (event instanceof ShakeLevelDialog.ShakeLevelChangedEvent) {
            refreshShakeLevel();
        } else if (event instanceof PlaybackSettingsEvent) {
            refreshFadeDuration();
            // Re-reads the gapless switch alongside the fade tips, since each depends on the
            // other.
            gaplessPref.refreshValue(false);
        } else if (event instanceof BluetoothConnectedEvent) {
            // Selects the row when a BluetoothConnectedEvent arrives; the permission request in
            // onClick does not select the row itself.
            bluetoothAutoStartPref.setSelected(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (awaitingBatteryResult) {
            // Cleared first, so a later resume without a new request does not check again.
            awaitingBatteryResult = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                boolean success = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
                // Only success gets a toast; a refusal passes silently.
                if (success) {
                    ToastUtil.show(activity, R.string.succeed);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; each row registered with this click listener in the constructor
        // has a branch here.
        if (v.getId() == R.id.preference_shake_level) {
            ShakeLevelDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_find_duplicate) {
            ActivityDuplicatedFinder.start(activity);
        } else if (v.getId() == R.id.preference_bluetooth_lyric) {
            // Turning on goes through the confirm dialog; turning off is immediate and disables
            // the manager at once.
            if (!bluetoothLyricPref.isSelected()) {
                showBluetoothLyricDialog();
            } else {
                bluetoothLyricPref.setSelected(false);
                BluetoothLyricManager.getInstance().setEnabled(false);
            }
        } else if (v.getId() == R.id.preference_keep_alive_background) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                // If the app is already exempt there is no dialog, only a success toast; below API
                // 23 the click does nothing.
                boolean success = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
                if (success) {
                    ToastUtil.show(activity, R.string.succeed);
                    return;
                }
                showBatteryDialog();
            }
        } else if (v.getId() == R.id.preference_fade_duration) {
            FadeDurationDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_time_forward_backward) {
            showTimeSkipDialog();
        } else if (v.getId() == R.id.preference_bluetooth_auto_start) {
            if (bluetoothAutoStartPref.isSelected()) {
                bluetoothAutoStartPref.setSelected(false);
            } else {
                // Selected at once when the permission is not required or is already granted.
                // Otherwise a request is made under ActivitySetting's request code, with a
                // rationale dialog built from the permission message.
                if (!DeviceUtil.requiresBluetoothConnectPermission()
                        || PermissionHelper.hasPermissions(activity, bluetoothPermissions)) {
                    bluetoothAutoStartPref.setSelected(true);
                } else {
                    ConfirmDialogBuilder builder = DialogBuilder.create(activity);
                    builder.message = activity.getString(R.string.permission_bluetooth_connect_ask);
                    PermissionHelper.request(new PermissionRequest.Builder(activity, ActivitySetting.REQUEST_BLUETOOTH_CONNECT, bluetoothPermissions)
                            .setRationale(builder).build());
                }
            }
        } else if (v.getId() == R.id.preference_queue_for_searching) {
            showSearchQueueDialog();
        }
    }

    public void refreshSearchQueueSummary() {
        String mode;
        if (MusicPreferences.getInstance().getQueueForSearching() == 0) {
            mode = activity.getString(R.string.queue_all_songs);
        } else {
            mode = activity.getString(R.string.queue_search_result);
        }
        searchQueuePref.setSummaryOn(mode);
    }

    public void refreshShakeLevel() {
        float shakeLevel = MusicPreferences.getInstance().getShakeLevel();
        // Maps the stored float level to a whole number: 0.5 gives 0.5*15+1 = 8.5, cast down to 8.
        int level = (int) (shakeLevel * 15 + 1);
        shakeLevelPref.setSummaryOn(level + "");
    }

    private void refreshFadeDuration() {
        // With gapless on, which is the default, the tip is 0 seconds. Otherwise the stored
        // milliseconds are divided down with truncation, so 3000 gives 3 and 2500 gives 2.
        int fadeDuration = MusicPreferences.getInstance().getBoolean("gapless_playback", true) ?
                0 : MusicPreferences.getInstance().getInt("fade_duration", 3000) / 1000;
        fadeDurationPref.setTips(fadeDuration + " " + activity.getString(R.string.seconds));
    }

    private void refreshTimeSkip() {
        // 15 seconds is used when nothing has been stored.
        int seconds = MusicPreferences.getInstance().getInt("time_forward_backward", 15);
        timeSkipPref.setSummaryOn(seconds + "s");
    }

    private void showBluetoothLyricDialog() {
        ConfirmDialogBuilder builder = DialogBuilder.create(activity);
        builder.title = activity.getString(R.string.bluetooth_lyric_dialog_title);
        builder.message = activity.getString(R.string.bluetooth_lyric_dialog_msg);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.confirm);
        builder.positiveListener = this::onBluetoothLyricConfirm;
        ConfirmDialog.show(activity, builder);
    }

    private void showTimeSkipDialog() {
        // The only values offered; the stored value is one of these whenever it was written by
        // onTimeSkipSelected.
        final int[] secondsValues = new int[]{5, 10, 15, 20, 30, 60};
        List<String> items = new ArrayList<>(2);
        for (int i = 0; i < secondsValues.length; i++) {
            items.add(secondsValues[i] + "s");
        }
        int seconds = MusicPreferences.getInstance().getInt("time_forward_backward", 15);
        ListDialogBuilder builder = DialogBuilder.createListBuilder(activity);
        builder.title = activity.getString(R.string.select_time);
        builder.items = items;
        // Marks the row whose seconds match the stored value; for example, 15 marks index 2.
        builder.checkedIndex = ArrayUtil.indexOf(secondsValues, seconds);
        builder.checkDrawableRes = R.drawable.vector_single_check_selector;
        // secondsValues is captured so the callback can map the clicked position back to seconds.
        builder.onItemClickListener = (parent, v, position, id) ->
                PlaybackPreferenceController.this.onTimeSkipSelected(secondsValues, parent, v, position, id);
        ListDialog.show(activity, builder);
    }

    private void showBatteryDialog() {
        ConfirmDialogBuilder builder = DialogBuilder.create(activity);
        builder.title = activity.getString(R.string.avoid_stop_title);
        builder.message = activity.getString(R.string.avoid_stop_content);
        builder.positiveText = activity.getString(R.string.grant_permission);
        builder.negativeText = activity.getString(R.string.cancel);
        // Only the positive button starts the exemption request.
        builder.positiveListener = this::onBatteryPermissionConfirm;
        ConfirmDialog.show(activity, builder);
    }

    private void showSearchQueueDialog() {
        List<String> items = new ArrayList<>(2);
        items.add(activity.getString(R.string.queue_all_songs));
        items.add(activity.getString(R.string.queue_search_result));
        ListDialogBuilder builder = DialogBuilder.createListBuilder(activity);
        builder.title = activity.getString(R.string.queue_for_searching);
        builder.items = items;
        // The stored mode doubles as the checked index, which holds because the items are added in
        // the order 0 then 1.
        builder.checkedIndex = MusicPreferences.getInstance().getQueueForSearching();
        builder.onItemClickListener = this::onSearchQueueSelected;
        ListDialog.show(activity, builder);
    }
}

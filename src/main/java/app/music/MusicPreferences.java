/*
 * Keeps the music player's user settings in one process-wide preference store named
 * music_preference, reached through getInstance. The first getInstance call builds the store,
 * deletes each key listed in clearKeys, then records install_version once; only after both steps
 * is the shared instance published. Most settings have a private method returning the persisted
 * key name plus a typed getter and setter, where the getter supplies the value used while the key
 * is absent. Some keys take an id suffix, so one setting is kept per tab, list or menu, and the
 * sort getters fall back to older unsuffixed keys.
 */
package app.music;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import preference.PreferenceStore;
import util.AppHolder;
import util.AppLog;
import app.util.DeviceUtil;

public class MusicPreferences extends PreferenceStore {
    /**
     * Written once inside the lock and read without it; volatile makes the fully initialized store
     * visible to threads that take the unlocked fast path in getInstance.
     */
    private static volatile MusicPreferences instance;
    /**
     * Keys deleted from the store on each construction, which happens once per process through
     * getInstance; adding a key here erases its stored value at the next start, and keys already
     * absent are skipped.
     */
    private static final String[] clearKeys = {
            "preference_clear_preference",
            "preference_music_set",
            "preference_music_id",
            "preference_last_version",
            "preference_sleep_time",
            "preference_sleep_end_time",
            "pref_show_lyric",
            "preference_open_count",
            "preference_recode_dialog_shown",
            "preference_last_tab"};

    public static MusicPreferences getInstance() {
        // The unlocked check lets calls after the first return at once; the repeated check inside
        // the lock stops two threads that both saw null from each building a store.
        if (instance == null) {
            synchronized (MusicPreferences.class) {
                if (instance == null) {
                    MusicPreferences preferences = new MusicPreferences();
                    // This runs after the constructor, so obsolete keys are already removed when
                    // install_version is checked; only then is the instance handed out.
                    preferences.initInstallVersion();
                    // The local variable is assigned to the field last, so no thread can get the
                    // store before clearing and the install_version write are done.
                    instance = preferences;
                }
            }
        }
        return instance;
    }

    private MusicPreferences() {
        // Every key below lives in this named store; changing the name would leave all saved
        // settings behind under the old one.
        super("music_preference");
        clearObsoletePreferences();
    }

    private void initInstallVersion() {
        // Once written the key stays present, so the lookup runs only at the first start after
        // install or after the key is removed.
        if (!contains("install_version")) {
            // Only a fresh install records its own version code; an upgraded install keeps 100.
            int version = 100;
            try {
                Application app = AppHolder.getInstance().getApplication();
                PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                // Equal install and update times mean the package has not been updated since it
                // was installed. Example: a fresh install with versionCode 540 stores 540, while
                // an updated package whose store lacks the key stores 100, which
                // getQueueForSearching turns into a default of 0.
                if (packageInfo.firstInstallTime == packageInfo.lastUpdateTime) {
                    version = packageInfo.versionCode;
                }
            } catch (Exception e) {
                // A failed lookup is only logged; the default 100 is still written below, so the
                // lookup is not retried on later starts.
                AppLog.error(MusicPreferences.class.getSimpleName(), e);
            }
            putInt("install_version", version);
        }
    }

    private void clearObsoletePreferences() {
        SharedPreferences sp = getSharedPreferences();
        // With no backing SharedPreferences there is nothing to clean, and the constructor carries
        // on.
        if (sp == null) return;
        SharedPreferences.Editor editor = sp.edit();
        // Tracks whether any key was removed, so a store holding none of the obsolete keys commits
        // nothing; apply changes the in-memory values at once and writes to disk in the
        // background.
        boolean hasChange = false;
        for (String clearKey : clearKeys) {
            if (contains(clearKey)) {
                editor.remove(clearKey);
                hasChange = true;
            }
        }
        if (hasChange) editor.apply();
    }

    /**
     * Each key method returns the persisted name of one setting; renaming a returned string makes
     * the matching getter fall back to its default for existing users.
     */
    private String firstStartKey() {
        return "preference_first_start";
    }

    private String guideKey() {
        return "preference_gide";
    }

    private String tabIdKey() {
        return "preference_tab_id";
    }

    private String menuIndexKey() {
        return "preference_menu_index";
    }

    private String musicProgressKey() {
        return "preference_music_progress";
    }

    private String playModeKey() {
        return "preference_play_mode";
    }

    public String trackClickOperationKey() {
        return "preference_track_click_operation";
    }

    private String bluetoothAutoStartKey() {
        return "preference_bluetooth_auto_start";
    }

    private String bluetoothAutoStopKey() {
        return "preference_bluetooth_auto_stop";
    }

    private String playPitchKey() {
        return "preference_play_pitch";
    }

    private String playSpeedKey() {
        return "preference_play_speed";
    }

    private String volumeFadeKey() {
        return "preference_volume_fade";
    }

    private String headsetControlAllowKey() {
        return "preference_headset_control_allow";
    }

    private String shakeLevelKey() {
        return "preference_shake_level";
    }

    private String deskLrcLockKey() {
        return "preference_desk_lrc_lock";
    }

    private String rennoVioAlphaKey() {
        return "preference_desk_lrc_alpha";
    }

    private String lyricTextSizeKey() {
        return "preference_lyric_text_size";
    }

    private String lyricColorKey() {
        return "preference_lyric_color";
    }

    private String themeDialogKey() {
        return "theme_dialog";
    }

    private String excludeMusicDurationKey() {
        return "pref_exclude_music_duration";
    }

    private String excludeMusicSizeKey() {
        return "pref_exclude_music_size";
    }

    private String autoSkinKey() {
        return "preference_auto_skin";
    }

    private String lockScreenKey() {
        return "preference_lock_screen";
    }

    private String lockTimeFormatKey() {
        return "preference_lock_time_format";
    }

    /**
     * The tab number is appended with no separator, e.g. tab 2 gives preference_view_as2 and tab
     * -3 gives preference_view_as-3.
     */
    private String viewAsKey(int tab) {
        return "preference_view_as" + tab;
    }

    private String tabKey() {
        return "preference_tab";
    }

    private String maxPlaylistTimeKey() {
        return "preference_max_playlist_time";
    }

    private String headsetOutStopKey() {
        return "preference_headset_out_stop";
    }

    private String headsetInPlayKey() {
        return "preference_headset_in_play";
    }

    private String shakeChangeMusicKey() {
        return "preference_shake_change_music";
    }

    private String useEnglishKey() {
        return "preference_use_english";
    }

    /**
     * Per-list key built by appending uiId, e.g. -5 gives pref_sort_style-5; it can never equal
     * the unsuffixed pref_sort_style key that getSortStyle reads as an older fallback.
     */
    private String sortStyleKey(int uiId) {
        return "pref_sort_style" + uiId;
    }

    /**
     * Same suffix scheme as sortStyleKey, so the unsuffixed pref_sort_reverse stays a distinct
     * older key.
     */
    private String sortReverseKey(int uiId) {
        return "pref_sort_reverse" + uiId;
    }

    private String folderSortStyleKey() {
        return "pref_folder_sort_style";
    }

    private String folderSortReverseKey() {
        return "pref_folder_sort_reverse";
    }

    private String albumSortStyleKey() {
        return "pref_album_sort_style";
    }

    private String albumSortReverseKey() {
        return "pref_album_sort_reverse";
    }

    private String artistSortStyleKey() {
        return "pref_artist_sort_style";
    }

    private String artistSortReverseKey() {
        return "pref_artist_sort_reverse";
    }

    private String showDesktopLyricsKey() {
        return "show_desktop_lyrics";
    }

    private String ignoreRingtoneKey() {
        return "pref_ignore_rington";
    }

    private String ignore50KMusicKey() {
        return "pref_ignore_50K_music";
    }

    private String slidingSwitchKey() {
        return "preference_sliding_switch";
    }

    private String ignore60SecondsMusicKey() {
        return "pref_ignore_60seconds_music";
    }

    private String afterTimerOperationKey() {
        return "preference_after_timer_operation";
    }

    private String timerAfterPlayKey() {
        return "preference_timer_after_play";
    }

    private String clickAddQueueKey() {
        return "preference_click_add_queue";
    }

    public int getLockTimeFormat() {
        return getInt(lockTimeFormatKey(), 2);
    }

    public void setLockTimeFormat(int lockTimeFormat) {
        putInt(lockTimeFormatKey(), lockTimeFormat);
    }

    public void setTimerAfterPlay(boolean timeAfterPlay) {
        putBoolean(timerAfterPlayKey(), timeAfterPlay);
    }

    public boolean isTimerAfterPlay() {
        return getBoolean(timerAfterPlayKey(), false);
    }

    public boolean isAutoSkin() {
        return getBoolean(autoSkinKey(), false);
    }

    public int getViewAs(int tab) {
        return getInt(viewAsKey(tab), 0);
    }

    public void setViewAs(int tab, int viewAs) {
        putInt(viewAsKey(tab), viewAs);
    }

    public int getPlayMode() {
        return getInt(playModeKey(), 1);
    }

    public int getMenuIndex() {
        return getInt(menuIndexKey(), 0);
    }

    public void setMenuIndex(int menuIndex) {
        putInt(menuIndexKey(), menuIndex);
    }

    public int[] getMusicProgress() {
        // Returns {musicId, progress}, starting from {-1, 0}; the stored text must split into
        // exactly two parts, e.g. "42&1500" gives {42, 1500}.
        int[] progress = new int[]{-1, 0};
        String value = getString(musicProgressKey(), null);
        if (value != null) {
            String[] parts = value.split("&");
            // Any other part count keeps the defaults; "7&" splits into one part because Java
            // drops trailing empty strings, so it also yields {-1, 0}.
            if (parts.length == 2) {
                // A non-numeric part throws NumberFormatException out of this method; nothing here
                // catches it.
                progress[0] = Integer.parseInt(parts[0]);
                progress[1] = Integer.parseInt(parts[1]);
            }
        }
        return progress;
    }

    public void setMusicProgress(int musicId, int progress) {
        if (AppLog.debug) {
            Log.v("devuser", "setMusicProgressPreferenceValue progress:" + progress + " musicId:" + musicId);
        }
        // Stored as id, ampersand, progress, the exact form getMusicProgress splits; a negative id
        // such as -1 still parses back because the minus sign is not the separator.
        putString(musicProgressKey(), musicId + "&" + progress);
    }

    public void setPlayMode(int playMode) {
        putInt(playModeKey(), playMode);
    }

    public boolean isShowGuide() {
        return getBoolean(guideKey(), true);
    }

    public void setShowGuide(boolean showGuide) {
        putBoolean(guideKey(), showGuide);
    }

    public int getTabType() {
        return getInt(tabIdKey(), 0);
    }

    public void setTabType(int tabType) {
        putInt(tabIdKey(), tabType);
    }

    public boolean isBluetoothAutoStart() {
        return getBoolean(bluetoothAutoStartKey(), false);
    }

    public boolean isBluetoothAutoStop() {
        return getBoolean(bluetoothAutoStopKey(), true);
    }

    public float getPlayPitch() {
        return getFloat(playPitchKey(), 1f);
    }

    public float getPlaySpeed() {
        return getFloat(playSpeedKey(), 1f);
    }

    public void setPlaySpeed(float playSpeed) {
        putFloat(playSpeedKey(), playSpeed);
    }

    public boolean isVolumeFade() {
        return getBoolean(volumeFadeKey(), false);
    }

    public boolean isHeadsetControlAllow() {
        return getBoolean(headsetControlAllowKey(), true);
    }

    public boolean isHeadsetInPlay() {
        return getBoolean(headsetInPlayKey(), false);
    }

    public boolean isHeadsetOutStop() {
        return getBoolean(headsetOutStopKey(), true);
    }

    public float getShakeLevel() {
        return getFloat(shakeLevelKey(), 0.5f);
    }

    public void setShakeLevel(float shakeLevel) {
        putFloat(shakeLevelKey(), shakeLevel);
    }

    public boolean isRennoVioLock() {
        return getBoolean(deskLrcLockKey(), false);
    }

    public void setRennoVioLock(boolean locked) {
        putBoolean(deskLrcLockKey(), locked);
    }

    public float getRennoVioAlpha() {
        return getFloat(rennoVioAlphaKey(), 1f);
    }

    public int getLyricTextSize() {
        return getInt(lyricTextSizeKey(), 16);
    }

    public int getLyricColor() {
        return getInt(lyricColorKey(), -9371);
    }

    public boolean isThemeDialog() {
        return getBoolean(themeDialogKey(), true);
    }

    public void setThemeDialog(boolean flag) {
        putBoolean(themeDialogKey(), flag);
    }

    public int getExcludeMusicDuration() {
        return getInt(excludeMusicDurationKey(), 60000);
    }

    public void setExcludeMusicDuration(int excludeMusicDuration) {
        putInt(excludeMusicDurationKey(), excludeMusicDuration);
    }

    public int getExcludeMusicSize() {
        // The default is 50 * 1024 = 51200.
        return getInt(excludeMusicSizeKey(), 50 * 1024);
    }

    public void setExcludeMusicSize(int excludeMusicSize) {
        putInt(excludeMusicSizeKey(), excludeMusicSize);
    }

    public String getSortStyle(int uiId) {
        // Older global sort keys provide the default when present
        String defaultStyle = "date";
        // Precedence: the older recent-add key for uiId -3; otherwise the older global key for any
        // uiId, including -3 and -5; otherwise track for -5, the initial date for -3 and title for
        // the rest.
        if (uiId == -3 && contains("pref_sort_recent_add_style")) {
            defaultStyle = getString("pref_sort_recent_add_style", "date");
        } else if (contains("pref_sort_style")) {
            defaultStyle = getString("pref_sort_style", "title");
        } else if (uiId == -5) {
            defaultStyle = "track";
        } else if (uiId != -3) {
            defaultStyle = "title";
        }
        // A saved per-list value wins over the fallback, e.g. uiId -5 with only
        // pref_sort_style=artist saved returns artist, and with nothing saved returns track.
        return getString(sortStyleKey(uiId), defaultStyle);
    }

    public void setSortStyle(int uiId, String sortStyle) {
        putString(sortStyleKey(uiId), sortStyle);
    }

    public boolean isSortReverse(int uiId) {
        // Older global reverse keys provide the default when present
        boolean defaultReverse = false;
        // Same precedence as getSortStyle, with false when neither older key exists.
        if (uiId == -3 && contains("pref_sort_recent_add_reverse")) {
            defaultReverse = getBoolean("pref_sort_recent_add_reverse", true);
        } else if (contains("pref_sort_reverse")) {
            defaultReverse = getBoolean("pref_sort_reverse", false);
        }
        // A saved per-list value overrides either older key.
        return getBoolean(sortReverseKey(uiId), defaultReverse);
    }

    public void setSortReverse(int uiId, boolean sortReverse) {
        putBoolean(sortReverseKey(uiId), sortReverse);
    }

    public String getFolderSortStyle() {
        return getString(folderSortStyleKey(), "name");
    }

    public void setFolderSortStyle(String folderSortStyle) {
        putString(folderSortStyleKey(), folderSortStyle);
    }

    public boolean isFolderSortReverse() {
        return getBoolean(folderSortReverseKey(), false);
    }

    public void setFolderSortReverse(boolean folderSortReverse) {
        putBoolean(folderSortReverseKey(), folderSortReverse);
    }

    public String getAlbumSortStyle() {
        return getString(albumSortStyleKey(), "album");
    }

    public void setAlbumSortStyle(String albumSortStyle) {
        putString(albumSortStyleKey(), albumSortStyle);
    }

    public boolean isAlbumSortReverse() {
        return getBoolean(albumSortReverseKey(), false);
    }

    public void setAlbumSortReverse(boolean albumSortReverse) {
        putBoolean(albumSortReverseKey(), albumSortReverse);
    }

    public String getArtistSortStyle() {
        return getString(artistSortStyleKey(), "artist");
    }

    public void setArtistSortStyle(String artistSortStyle) {
        putString(artistSortStyleKey(), artistSortStyle);
    }

    public boolean isArtistSortReverse() {
        return getBoolean(artistSortReverseKey(), false);
    }

    public void setArtistSortReverse(boolean artistSortReverse) {
        putBoolean(artistSortReverseKey(), artistSortReverse);
    }

    public void setTab(String tab) {
        putString(tabKey(), tab);
    }

    public String getTab() {
        // Returns null while no tab has been saved.
        return getString(tabKey(), null);
    }

    public long getMaxPlaylistTime() {
        return getLong(maxPlaylistTimeKey(), 0L);
    }

    public void setMaxPlaylistTime(long time) {
        putLong(maxPlaylistTimeKey(), time);
    }

    public boolean isShowShuffleButton(int menuId) {
        // Each menu id has its own key, read with true as default, so menus never set show the
        // button.
        return getBoolean(showShuffleButtonKeyFor(menuId), true);
    }

    public void setShowShuffleButton(int menuId, boolean showShuffleButton) {
        putBoolean(showShuffleButtonKeyFor(menuId), showShuffleButton);
    }

    public boolean isShowDesktopLyrics() {
        return getBoolean(showDesktopLyricsKey(), false);
    }

    public void setDesktopLyrics(boolean displayDesktopLyrics) {
        putBoolean(showDesktopLyricsKey(), displayDesktopLyrics);
    }

    public boolean isIgnoreRingtone() {
        return getBoolean(ignoreRingtoneKey(), false);
    }

    public void setIgnoreRingtone(boolean ignoreRingtone) {
        putBoolean(ignoreRingtoneKey(), ignoreRingtone);
    }

    public boolean isIgnore50KMusic() {
        return getBoolean(ignore50KMusicKey(), true);
    }

    public void setIgnore50KMusic(boolean ignore50KMusic) {
        putBoolean(ignore50KMusicKey(), ignore50KMusic);
    }

    public boolean isIgnore60SecondsMusic() {
        return getBoolean(ignore60SecondsMusicKey(), false);
    }

    public void setIgnore60SecondsMusic(boolean ignore60SecondsMusic) {
        putBoolean(ignore60SecondsMusicKey(), ignore60SecondsMusic);
    }

    public boolean isSlidingSwitch() {
        return getBoolean(slidingSwitchKey(), true);
    }

    public boolean isShakeChangeMusic() {
        return getBoolean(shakeChangeMusicKey(), false);
    }

    public boolean isUseEnglish() {
        return getBoolean(useEnglishKey(), false);
    }

    public boolean isFirstStart() {
        return getBoolean(firstStartKey(), true);
    }

    public void setFirstStart(boolean firstStart) {
        putBoolean(firstStartKey(), firstStart);
    }

    public void setLockScreen(boolean lockScreen) {
        putBoolean(lockScreenKey(), lockScreen);
    }

    public boolean isLockScreen() {
        // The default is computed on each call, even when the key is set, because Java evaluates
        // the argument before getBoolean runs; while unset, the value is on unless DeviceUtil
        // reports a restriction.
        return getBoolean(lockScreenKey(), !DeviceUtil.isLockScreenRestricted());
    }

    public void setSlidingSwitch(boolean slidingSwitch) {
        putBoolean(slidingSwitchKey(), slidingSwitch);
    }

    public boolean isLockPermission() {
        // Key given inline rather than through a key method; the setter below must keep the same
        // literal.
        return getBoolean("preference_lock_permission", true);
    }

    public void setLockPermission(boolean lockPermission) {
        putBoolean("preference_lock_permission", lockPermission);
    }

    public boolean isClickAddQueue() {
        return getBoolean(clickAddQueueKey(), false);
    }

    public boolean isTrackClickOperation() {
        return getBoolean(trackClickOperationKey(), false);
    }

    public boolean isReplaySong() {
        return getBoolean("preference_replay_song", false);
    }

    public void setLyricTextSize(int lyricTextSize) {
        putInt(lyricTextSizeKey(), lyricTextSize);
    }

    public void setLyricColor(int lyricColor) {
        putInt(lyricColorKey(), lyricColor);
    }

    public void setPlayPitch(float playPitch) {
        putFloat(playPitchKey(), playPitch);
    }

    public int getRennoVioSize() {
        return getInt(rennoVioSizeKey(), 16);
    }

    public void setRennoVioSize(int lrcSize) {
        putInt(rennoVioSizeKey(), lrcSize);
    }

    public int getZeroPlaceholder() {
        return 0;
    }

    public int getPlaylistAddPosition() {
        return getInt(playlistAddPositionKey(), 1);
    }

    public void setPlaylistAddPosition(int playlistAddPosition) {
        putInt(playlistAddPositionKey(), playlistAddPosition);
    }

    private String playlistAddPositionKey() {
        return "preference_playlist_add_position";
    }

    private String rennoVioSizeKey() {
        return "preference_desk_lrc_size";
    }

    public void setRennoVioAlpha(float rennoVioAlpha) {
        putFloat(rennoVioAlphaKey(), rennoVioAlpha);
    }

    public int getRennoVioPosition(int defaultValue) {
        // The caller supplies the default used while no position is saved.
        return getInt(rennoVioPositionKey(), defaultValue);
    }

    public void setRennoVioPosition(int rennoVioPosition) {
        putInt(rennoVioPositionKey(), rennoVioPosition);
    }

    private String rennoVioPositionKey() {
        return "desk_lrc_position";
    }

    public int getRennoVioPresetColorPosition() {
        return getInt(presetColorPositionKey(), 0);
    }

    public void setRennoVioPresetColorPosition(int rennoVioColorPosition) {
        putInt(presetColorPositionKey(), rennoVioColorPosition);
    }

    private String presetColorPositionKey() {
        return "preference_desk_lrc_preset_color_position";
    }

    public int getRennoVioCustomNormalColorPosition() {
        return getInt(rennoVioCustomNormalColorPositionKey(), 0);
    }

    public void setRennoVioCustomNormalColorPosition(int rennoVioColorPosition) {
        putInt(rennoVioCustomNormalColorPositionKey(), rennoVioColorPosition);
    }

    private String rennoVioCustomNormalColorPositionKey() {
        return "preference_desk_lrc_custom_normal_color_position";
    }

    public int getRennoVioCustomCurrentColorPosition() {
        return getInt(rennoVioCustomCurrentColorPositionKey(), 0);
    }

    public void setRennoVioCustomCurrentColorPosition(int rennoVioColorPosition) {
        putInt(rennoVioCustomCurrentColorPositionKey(), rennoVioColorPosition);
    }

    private String rennoVioCustomCurrentColorPositionKey() {
        return "preference_desk_lrc_custom_current_color_position";
    }

    public boolean isShortcutPermission() {
        return getBoolean("preference_shortcut_permission", true);
    }

    public void setShortcutPermissionFlag(boolean hasShortcutPermission) {
        putBoolean("preference_shortcut_permission", hasShortcutPermission);
    }

    public int getAfterTimerOperation() {
        return getInt(afterTimerOperationKey(), 1);
    }

    public void setAfterTimerOperation(int afterTimerOperation) {
        putInt(afterTimerOperationKey(), afterTimerOperation);
    }

    public int getInstallVersion() {
        // 100 is the same value initInstallVersion writes for updated installs, so an absent key
        // and an update read alike.
        return getInt("install_version", 100);
    }

    public boolean isDriveWarning() {
        return getBoolean(driveWarningKey(), true);
    }

    public void setDriveWarning(boolean driveWarning) {
        putBoolean(driveWarningKey(), driveWarning);
    }

    private String driveWarningKey() {
        return "preference_drive_warning";
    }

    public void resetSortSettings(int uiType) {
        // Removes both per-list keys, so getSortStyle and isSortReverse fall back to the older
        // global keys or built-in defaults for this list.
        remove(sortStyleKey(uiType), sortReverseKey(uiType));
    }

    public int getQueueForSearching() {
        // The default is derived on each call from install_version, e.g. 540 gives 1 and exactly
        // 530 gives 0 because the test is strict; a saved queue_for_searching value overrides it.
        return getInt("queue_for_searching", getInstallVersion() > 530 ? 1 : 0);//安装版本大于530为1,否则为0
    }

    public void setShowShuffleButtonAll(boolean allShowShuffleButton) {
        // Writes only the unsuffixed key; values saved per menu by setShowShuffleButton use
        // suffixed keys and are left unchanged.
        putBoolean(showShuffleButtonKey(), allShowShuffleButton);
    }

    public String showShuffleButtonKey() {
        return "preference_show_shuffle_button";
    }

    public String showShuffleButtonKeyFor(int menuId) {
        // E.g. menuId 3 gives preference_show_shuffle_button_3.
        return "preference_show_shuffle_button_" + menuId;
    }

}

/*
 * Drives the settings screen under Robolectric against a playing song and checks that each
 * playback row's choice shows up where the player uses it. The rows covered are the sleep timer
 * screen, the MediaPlayer volume, the accelerometer shake, audio focus, drive-mode skips,
 * Bluetooth broadcasts and the battery-optimisation request. Every test starts from the same
 * state: two 40-second songs, audio-reading permission, one accelerometer, the first song playing
 * and the settings screen open. Helpers click a row and let the screen settle, read a row's tips
 * or summary text, and look up views in the latest dialog. Time is advanced in simulated
 * milliseconds through Player.idle.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prisario.music.view.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.audio.AudioController;
import app.bluetooth.BluetoothLyricManager;
import app.music.MusicPreferences;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/**
 * The playback rows of the settings screen and the sleep timer they open: each row's choice reaches the part of the
 * player that reads it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsPlaybackTest {
    /**
     * Used for strings, system services and the package name.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The controller returned by Player.restart; tests read its play state, current song and
     * position from it.
     */
    private AudioController audio;
    /**
     * Kept as a controller so the keep-alive test can pause and resume the screen.
     */
    private ActivityController<ActivitySetting> screen;
    private ActivitySetting settings;

    @Before
    public void setUp() throws Exception {
        MusicFolder folder = new MusicFolder();
        // Both songs are 40 s long and Alpha is followed by Beta. The end-of-song sleep test and
        // the shake test rely on both facts.
        folder.song("a/a.wav", 40, "Alpha", "Ann", "Stones", "Rock");
        folder.song("a/b.wav", 40, "Beta", "Ann", "Stones", "Rock");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Added before the settings screen is built, so that shake() finds a default accelerometer
        // to send readings from.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        audio = Player.restart();
        audio.setMusicAndPlay(Player.tracks(), 0);
        // Gives the player 100 ms of simulated time after starting, before the screen is opened.
        Player.idle(100);
        screen = Robolectric.buildActivity(ActivitySetting.class).setup();
        settings = screen.get();
        Player.settle(settings);
    }

    @Test
    public void sleepTimerStopsPlaybackWhenItsMinutesEnd() throws Exception {
        ActivitySleep sleep = openSleep();
        // Picking the 15-minute option shows the full countdown on the sleep screen straight away.
        option(sleep, context.getString(R.string.sleep_minutes, 15)).performClick();
        assertEquals("Stops in 15:00", text(sleep.findViewById(R.id.sleep_state)));
        // After 14 of the 15 minutes the song still plays and the settings row shows 01:00 left.
        // Another 61 s passes the end, so play stops and the row falls back to the close string.
        Player.idle(14 * 60000);
        assertTrue(audio.isPlaying());
        assertEquals("01:00", tips(R.id.preference_sleep));
        Player.idle(61000);
        assertFalse(audio.isPlaying());
        assertEquals(context.getString(R.string.close), tips(R.id.preference_sleep));
    }

    @Test
    public void sleepTimerAtTheEndOfTheSongStopsAfterIt() throws Exception {
        ActivitySleep sleep = openSleep();
        // Stop is chosen as the end action before the end-of-song option, so the row's tips show
        // the stop label.
        sleep.findViewById(R.id.sleep_end_action_stop).performClick();
        option(sleep, context.getString(R.string.sleep_end_of_song)).performClick();
        assertEquals(context.getString(R.string.sleep_end_stop), tips(R.id.preference_sleep));
        // Alpha lasts 40 s. At 30 s it still plays; 11 s more (41 s in all) carries it past its
        // end, where the timer stops play and Alpha stays the current song instead of moving on to
        // Beta.
        Player.idle(30000);
        assertTrue(audio.isPlaying());
        Player.idle(11000);
        assertFalse(audio.isPlaying());
        assertEquals("Alpha", audio.getCurrentMusic().getTitle());
        assertEquals(context.getString(R.string.close), text(sleep.findViewById(R.id.sleep_state)));
    }

    @Test
    @Config(shadows = VolumeMediaPlayer.class)
    public void fadeAndGaplessChoicesReachThePlayer() throws Exception {
        click(R.id.preference_fade_duration);
        // Seek progress 4 is confirmed and the row then reads 3 seconds.
        this.<SeekBar>inDialog(R.id.fade_duration_seek).setProgress(4, true);
        inDialog(R.id.dialog_confirm).performClick();
        Player.settle(settings);
        assertEquals("3 " + context.getString(R.string.seconds), tips(R.id.preference_fade_duration));
        // While a fade duration is set, the gapless row is shown off.
        assertFalse(settings.findViewById(R.id.preference_gapless_playback).isSelected());
        audio.playNext();
        // 1.5 s into the 3 s fade-in of the next song, the left volume is about half (0.5 ± 0.1).
        Player.idle(1500);
        assertEquals(0.5f, VolumeMediaPlayer.volume, 0.1f);

        // Turning gapless on sets the fade to 0 seconds, so the next song starts at full volume 1.
        click(R.id.preference_gapless_playback);
        assertEquals("0 " + context.getString(R.string.seconds), tips(R.id.preference_fade_duration));
        audio.playNext();
        assertEquals(1f, VolumeMediaPlayer.volume, 0.001f);

        // With volume fade on, 300 ms after a pause the volume has dropped to about 0.4.
        click(R.id.preference_volume_fade);
        audio.pause();
        Player.idle(300);
        assertEquals(0.4f, VolumeMediaPlayer.volume, 0.1f);

        click(R.id.preference_fade_duration);
        // Progress 0 reads "0 seconds" in the dialog before confirming. Reading the stored value
        // with a 3000 default shows that 0 was really written.
        this.<SeekBar>inDialog(R.id.fade_duration_seek).setProgress(0, true);
        assertEquals("0 " + context.getString(R.string.seconds), text(inDialog(R.id.fade_duration_text)));
        inDialog(R.id.dialog_confirm).performClick();
        assertEquals(0, MusicPreferences.getInstance().getInt("fade_duration", 3000));
    }

    @Test
    @Config(shadows = VolumeMediaPlayer.class)
    public void replayGainPreampSetsThePlayersVolume() throws Exception {
        click(R.id.preference_replay_gain);
        SeekBar withoutTag = inDialog(R.id.without_tag_seek);
        // Three tenths of the seek bar's range reads -6.0dB. After OK, -6 is stored and the
        // player's volume becomes 0.5, since 10^(-6/20) ≈ 0.501 as an amplitude factor.
        withoutTag.setProgress(withoutTag.getMax() * 3 / 10, true);
        assertEquals("-6.0dB", text(inDialog(R.id.without_tag_text)));
        inDialog(R.id.dialog_button_ok).performClick();
        assertEquals(-6f, MusicPreferences.getInstance().getFloat("preamp_without_tag", 0f), 0.01f);
        assertEquals(0.5f, VolumeMediaPlayer.volume, 0.01f);
    }

    @Test
    public void shakeChangesTheSongOnlyWhileTheRowIsOnAndAsHardAsItsLevelAsks() throws Exception {
        // A jolt of 30 while the row is off leaves Alpha playing. After the row is switched on, a
        // jolt of only 20 moves to Beta.
        shake(30);
        assertEquals("Alpha", audio.getCurrentMusic().getTitle());
        click(R.id.preference_shake_change_music);
        shake(20);
        assertEquals("Beta", audio.getCurrentMusic().getTitle());

        click(R.id.preference_shake_level);
        // Progress 0 is shown as level 1. At that level a jolt of 20 no longer changes the song,
        // but 30 changes it from Beta back to Alpha.
        this.<SeekBar>inDialog(R.id.shake_level_seek).setProgress(0, true);
        inDialog(R.id.dialog_button_ok).performClick();
        Player.settle(settings);
        assertEquals("1", summary(R.id.preference_shake_level));
        shake(20);
        assertEquals("Beta", audio.getCurrentMusic().getTitle());
        shake(30);
        assertEquals("Alpha", audio.getCurrentMusic().getTitle());

        // Switching the row off hides the level row, and jolts of 30 are then ignored.
        click(R.id.preference_shake_change_music);
        assertEquals(View.GONE, settings.findViewById(R.id.preference_shake_level).getVisibility());
        shake(30);
        assertEquals("Alpha", audio.getCurrentMusic().getTitle());
    }

    @Test
    public void playingAlongOtherAppsGivesUpTheAudioFocus() throws Exception {
        ShadowAudioManager focus = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // A focus loss pauses play. Playing again makes a new focus request, kept to compare
        // against below.
        focus.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(audio.isPlaying());
        audio.play();
        ShadowAudioManager.AudioFocusRequest request = focus.getLastAudioFocusRequest();

        // Turning on simultaneous play abandons the focus held by that request's listener. The
        // next song then plays without any new focus request, since the last request is still the
        // same object.
        click(R.id.preference_simultaneous_play);
        assertEquals(context.getString(R.string.simultaneous_play_dialog_msg_2), text(inDialog(R.id.dialog_message)));
        assertSame(request.listener, focus.getLastAbandonedAudioFocusListener());
        audio.playNext();
        assertTrue(audio.isPlaying());
        assertSame(request, focus.getLastAudioFocusRequest());
    }

    @Test
    public void skipTimeSetsHowFarTheDriveModeButtonsJump() throws Exception {
        click(R.id.preference_time_forward_backward);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 4 in the choice list is the 30-second step, shown as "30s" in the row.
        list.performItemClick(null, 4, 4);
        assertEquals("30s", summary(R.id.preference_time_forward_backward));
        // the drive mode's forward and backward buttons show while this is on (nothing in the app sets it yet)
        MusicPreferences.getInstance().putBoolean("show_forward_backward", true);
        ActivityDriveMode drive = Robolectric.buildActivity(ActivityDriveMode.class).setup().get();
        Player.settle(drive);
        // Forward then backward returns to the start position; each jump is checked within 200 ms.
        int start = audio.getCurrentPosition();
        drive.findViewById(R.id.drive_mode_forward).performClick();
        assertEquals(start + 30000, audio.getCurrentPosition(), 200);
        drive.findViewById(R.id.drive_mode_backward).performClick();
        assertEquals(start, audio.getCurrentPosition(), 200);
    }

    @Test
    public void bluetoothAutoStartAsksForThePermissionThenPlaysWhenADeviceConnects() throws Exception {
        // Paused first, so connecting the headset before the row is on must leave play stopped.
        audio.pause();
        connectBluetooth();
        assertFalse(audio.isPlaying());

        click(R.id.preference_bluetooth_auto_start);
        // Confirming the row's question requests BLUETOOTH_CONNECT. The row stays off until the
        // grant comes back through onRequestPermissionsResult.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, asked.requestedPermissions[0]);
        assertFalse(settings.findViewById(R.id.preference_bluetooth_auto_start).isSelected());
        // The permission is granted in the shadow application as well as reported in the result
        // array.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(settings.findViewById(R.id.preference_bluetooth_auto_start).isSelected());
        connectBluetooth();
        assertTrue(audio.isPlaying());
    }

    @Test
    public void bluetoothLyricsRowTurnsTheLyricSenderOnAfterItsQuestionAndOff() throws Exception {
        click(R.id.preference_bluetooth_lyric);
        // The row turns on only after its question is confirmed. It then stores the preference and
        // registers the lyric manager as a player listener; a second click clears the preference
        // (read with a true default) and removes the listener.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.findViewById(R.id.preference_bluetooth_lyric).isSelected());
        assertTrue(MusicPreferences.getInstance().getBoolean("preference_bluetooth_lyric", false));
        assertTrue(audio.getListeners().contains(BluetoothLyricManager.getInstance()));
        click(R.id.preference_bluetooth_lyric);
        assertFalse(MusicPreferences.getInstance().getBoolean("preference_bluetooth_lyric", true));
        assertFalse(audio.getListeners().contains(BluetoothLyricManager.getInstance()));
    }

    @Test
    public void keepAliveAsksToIgnoreBatteryOptimisation() throws Exception {
        click(R.id.preference_keep_alive_background);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming starts the system request to ignore battery optimisations, addressed to this
        // package's "package:" URI.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.getAction());
        assertEquals("package:" + context.getPackageName(), started.getDataString());
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(context.getPackageName(), true);
        // Once the power manager reports the exemption, pausing and resuming the screen leads to
        // the succeed toast.
        screen.pause().resume();
        Player.idle(100);
        assertEquals(context.getString(R.string.succeed), ShadowToast.getTextOfLatestToast());
    }

    /** Records the volume the player hands to the MediaPlayer (left channel). */
    @Implements(MediaPlayer.class)
    public static class VolumeMediaPlayer extends ShadowMediaPlayer {
        /**
         * Static, so tests can read it without finding the shadow. It holds the left value from
         * the most recent setVolume call.
         */
        static float volume;

        @Implementation
        protected void setVolume(float left, float right) {
            // Only the left channel is kept; the right value is ignored.
            volume = left;
        }
    }

    /** Opens the sleep timer from its settings row. */
    private ActivitySleep openSleep() throws Exception {
        click(R.id.preference_sleep);
        // The row starts ActivitySleep by an intent, and the sleep screen is then built from that
        // same intent.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivitySleep.class.getName(), started.getComponent().getClassName());
        ActivitySleep sleep = Robolectric.buildActivity(ActivitySleep.class, started).setup().get();
        Player.settle(sleep);
        return sleep;
    }

    /**
     * Checks each direct child of the options group for text equal to the label and returns the
     * first match. The test fails when no child matches.
     */
    private static View option(ActivitySleep sleep, String text) {
        ViewGroup options = sleep.findViewById(R.id.sleep_options);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (text.equals(text(options.getChildAt(i)))) return options.getChildAt(i);
        }
        throw new AssertionError("no option " + text);
    }

    /** A jolt of the given force beyond gravity, a little over a second after the last. */
    private void shake(float force) {
        // Waits 1100 ms first, so each jolt comes more than a second after the previous one. It
        // then sends one reading whose z axis is gravity plus the force, and idles 100 ms for its
        // effect.
        Player.idle(1100);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0f, 0f, SensorManager.GRAVITY_EARTH + force}).build());
        Player.idle(100);
    }

    /** A Bluetooth headset connects: the system hands the broadcast to the receivers the manifest declares for it. */
    private void connectBluetooth() throws Exception {
        Intent connected = new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
        // Receivers are resolved from the manifest and each is built by reflection and called
        // directly, as the system would. Exactly one must be declared for this action.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(connected, 0);
        assertEquals(1, receivers.size());
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(context, connected);
        }
        Player.idle(100);
    }

    private void click(int id) throws Exception {
        settings.findViewById(id).performClick();
        // Settles after each click so the dialogs or row changes it causes are in place before the
        // next check.
        Player.settle(settings);
    }

    private static void dialogButton(int which) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Gives the button's effect 100 ms of simulated time.
        Player.idle(100);
    }

    private String tips(int row) {
        // The tips text view inside the given row.
        return text(settings.findViewById(row).findViewById(R.id.tips));
    }

    private String summary(int row) {
        return text(settings.findViewById(row).findViewById(R.id.summary));
    }

    private static <T extends View> T inDialog(int id) {
        // Searches the latest dialog Robolectric recorded; the generic return lets callers take a
        // SeekBar without casting.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String text(View view) {
        // Throws ClassCastException when the view is not a TextView.
        return ((TextView) view).getText().toString();
    }
}

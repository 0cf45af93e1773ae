/*
 * Tests the status-bar lyrics screen against a ten-second song that is playing and has a two-line
 * LRC file beside it. Results are read from the notifications held by the shadow
 * NotificationManager, picked out by the status_bar_lyric channel id. The switch test follows the
 * notification's title through the timed lines, pausing, resuming and turning off. The colour test
 * checks that a grid pick is saved and colours the notification. The last test goes through the
 * settings rows that open this screen and switch the desktop lyrics.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;

import app.audio.AudioController;
import app.music.MusicPreferences;
import app.statusbar.StatusBarLyricsConfig;
import app.statusbar.StatusBarLyricsManager;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/**
 * The status-bar lyrics screen: its switch shows the sung line of the playing song as a notification, its grid colours it;
 * and the settings rows that lead to it and switch the desktop lyrics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusBarLyricsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AudioController audio;
    private ActivityStatusBarLyrics screen;

    @Before
    public void setUp() throws Exception {
        MusicFolder folder = new MusicFolder();
        folder.song("a/a.wav", 10, "Alpha", "Ann", "Stones", "Rock");
        // A lyric file with the song's base name in the same folder: "First line" from 1 s and
        // "Second line" from 4 s.
        Files.write(new File(folder.root, "a/a.lrc").toPath(), "[00:01.00]First line\n[00:04.00]Second line\n".getBytes());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        audio = Player.restart();
        audio.setMusicAndPlay(Player.tracks(), 0);
        Player.idle(100);
        screen = Robolectric.buildActivity(ActivityStatusBarLyrics.class).setup().get();
        Player.settle(screen);
    }

    @Test
    public void switchShowsTheSungLineUntilPausedOrTurnedOff() throws Exception {
        View row = screen.findViewById(R.id.sbar_lyric_switch);
        row.performClick();
        assertTrue(row.isSelected());
        Player.flushData();
        // At 1.5 s the first line (from 1 s) is sung; its text is the title and ticker, and the
        // song title is the body. 3 s later, at 4.5 s, the second line has taken over.
        Player.idle(1500);
        Notification shown = lyricNotification();
        assertEquals("First line", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("First line", shown.tickerText.toString());
        assertEquals("Alpha", shown.extras.getString(Notification.EXTRA_TEXT));
        Player.idle(3000);
        assertEquals("Second line", lyricNotification().extras.getString(Notification.EXTRA_TITLE));

        audio.pause();
        Player.idle(100);
        // Pausing removes the notification. Resuming shows the line for the current position
        // again.
        assertNull(lyricNotification());
        audio.play();
        Player.idle(500);
        assertEquals("Second line", lyricNotification().extras.getString(Notification.EXTRA_TITLE));

        row.performClick();
        assertFalse(row.isSelected());
        assertNull(lyricNotification());
        // Switching off both removes the notification and disables the manager's config.
        assertFalse(StatusBarLyricsManager.getInstance().getConfig().isEnabled());
    }

    @Test
    public void pickedColourIsSavedAndColoursTheNotification() throws Exception {
        screen.findViewById(R.id.sbar_lyric_switch).performClick();
        Player.flushData();
        Player.idle(1500);
        RecyclerView grid = screen.findViewById(R.id.sbar_lyric_colors);
        // Clicking the fourth tile sets both the config colour and the notification colour to
        // COLORS[3].
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(StatusBarLyricsConfig.COLORS[3], StatusBarLyricsManager.getInstance().getConfig().getColor());
        assertEquals(StatusBarLyricsConfig.COLORS[3], lyricNotification().color);
    }

    @Test
    public void settingsRowsSwitchDesktopLyricsAndOpenThisScreen() throws Exception {
        // Reported as granted before the settings screen is built; the desktop lyrics row is
        // switched on later in this test.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<ActivitySetting> controller = Robolectric.buildActivity(ActivitySetting.class).setup();
        ActivitySetting settings = controller.get();
        Player.settle(settings);
        View statusBar = settings.findViewById(R.id.preference_status_bar_lyrics);
        assertEquals(settings.getString(R.string.sbar_lyric_closed), tips(statusBar));
        statusBar.performClick();
        assertEquals(ActivityStatusBarLyrics.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Enabling through the manager and then pausing and resuming the screen refreshes the
        // row's tips to the opened string. It is turned back off afterwards.
        StatusBarLyricsManager.getInstance().setEnabled(true);
        controller.pause().resume();
        assertEquals(settings.getString(R.string.sbar_lyric_opened), tips(statusBar));
        StatusBarLyricsManager.getInstance().setEnabled(false);

        View desk = settings.findViewById(R.id.preference_show_desk_lrc);
        desk.performClick();
        assertTrue(desk.isSelected());
        assertTrue(MusicPreferences.getInstance().isShowDesktopLyrics());
        desk.performClick();
        assertFalse(MusicPreferences.getInstance().isShowDesktopLyrics());
    }

    private static String tips(View row) {
        return ((TextView) row.findViewById(R.id.tips)).getText().toString();
    }

    /** The status-bar lyric's notification, or null when none is shown. */
    private Notification lyricNotification() {
        // Returns the first notification on the status_bar_lyric channel, checking every
        // notification the shadow holds.
        for (Notification notification : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ("status_bar_lyric".equals(notification.getChannelId())) return notification;
        }
        return null;
    }
}

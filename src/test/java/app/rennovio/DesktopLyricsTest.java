/*
 * Robolectric tests that turn the desktop lyrics overlay on and off through RennoVioManager and
 * check what appears in the shadow window manager: the lyric of the playing song, locking from the
 * bar and unlocking from the notification, preset and custom colours that persist, and dragging
 * the window. The setup writes one song with a three-line .lrc file beside it, grants audio and
 * overlay permission, starts playback and builds MusicPlayService from the intent the player
 * started. A change such as enabling or locking can leave intents queued for the service, so each
 * test calls deliver() before it inspects the window. Colour checks draw the lyric into a bitmap
 * and look for a pixel of exactly the expected value.
 */
package app.rennovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.model.lrc.desk.RennoVioWindow;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.music.MusicPreferences;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/** The desktop lyrics: the floating window the playback service shows while they are on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopLyricsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built in setUp from the player's first started intent; deliver() and notification() both go
     * through it.
     */
    private ServiceController<MusicPlayService> service;

    @Before
    public void setUp() throws Exception {
        MusicFolder folder = new MusicFolder();
        folder.song("a.wav", 20, "Alpha", "Ann", "Stones", "Rock");
        // The timestamps are 0 s, 2 s and 4 s, so after 2.5 s of playback the line in force is
        // "Second line" and the third has not come yet.
        Files.write(new File(folder.root, "a.lrc").toPath(),
                "[00:00.00]First line\n[00:02.00]Second line\n[00:04.00]Third line\n".getBytes());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // A floating window needs permission to draw over other apps, so the shadow is set to
        // report it as granted.
        ShadowSettings.setCanDrawOverlays(true);
        AudioController controller = Player.restart();
        controller.setMusicAndPlay(Player.tracks(), 0);
        Player.idle(10);
        // Building the service from the intent the player queued, not a bare one, gives its first
        // command the real action; startId 1 marks this first start.
        service = Robolectric.buildService(MusicPlayService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
    }

    /** The manager outlives the test: its window is taken down with the test's window manager. */
    @After
    public void tearDown() {
        RennoVioManager.getInstance().setEnabled(false);
    }

    @Test
    public void windowShowsTheLyricOfThePlayingSong() throws Exception {
        RennoVioManager.getInstance().setEnabled(true);
        deliver();
        // The service's lyrics window is the only overlay in these tests, so it is the first view
        // the shadow window manager holds.
        View window = overlays().get(0);
        assertTrue(window.isAttachedToWindow());
        LyricView lyric = window.findViewById(R.id.desk_lrc_view);
        List<String> sung = new ArrayList<>();
        // Each line change is recorded; a cleared line is kept as null, so the last entry shows
        // the line in force.
        lyric.setOnLyricTextChangeListener(line -> sung.add(line == null ? null : line.getText()));
        Player.flushData();
        // 2500 ms passes the 2 s stamp but not the 4 s one.
        Player.idle(2500);
        assertTrue(lyric.hasLyric());
        assertEquals("Second line", sung.get(sung.size() - 1));

        RennoVioManager.getInstance().setEnabled(false);
        // Turning the lyrics off takes effect without deliver(): after a short idle the window is
        // gone from the manager and detached.
        Player.idle(10);
        assertTrue(overlays().isEmpty());
        assertFalse(window.isAttachedToWindow());
    }

    @Test
    public void lockedWindowIsUnlockedFromTheNotification() throws Exception {
        RennoVioManager.getInstance().setEnabled(true);
        deliver();
        View window = overlays().get(0);
        // The lyric is tapped before the lock button is clicked, as openSettings taps it before
        // its settings button.
        tap(window.findViewById(R.id.desk_lrc_view));
        window.findViewById(R.id.desk_lrc_lock).performClick();
        deliver();
        // Locked, the window stops taking touches and its bar is hidden, so it can only be
        // unlocked from outside, through the notification.
        assertTrue(untouchable(window));
        assertEquals(View.GONE, window.findViewById(R.id.desk_lrc_bar).getVisibility());

        // Index 4 of the foreground notification's actions is the lock toggle, titled "unlock"
        // while the window is locked.
        Notification.Action unlock = notification().actions[4];
        assertEquals(app.getString(R.string.desk_lrc_unlock), unlock.title);
        // Sending the action's intent leaves an intent for the service, which deliver() hands on.
        unlock.actionIntent.send();
        deliver();
        assertFalse(untouchable(window));
        assertFalse(MusicPreferences.getInstance().isRennoVioLock());
        // The fresh notification shows the toggle back at "lock", now that the preference is
        // cleared.
        assertEquals(app.getString(R.string.desk_lrc_lock), notification().actions[4].title);
    }

    @Test
    public void presetColoursTheLyricAndIsKept() throws Exception {
        View window = openSettings();
        LyricView lyric = window.findViewById(R.id.desk_lrc_view);
        // The last colour of currentColors is what a current-colour progress of 100 gives; the
        // normal colour is 46% of the way along normalColors.
        int current = RennoVioWindow.currentColors[RennoVioWindow.currentColors.length - 1];
        int normal = ColorUtils.interpolateColor(RennoVioWindow.normalColors, 0.46f);
        // Before any preset is chosen, the lyric draws no pixel of that colour, so the later check
        // shows the preset's effect.
        assertFalse(drawn(lyric, current));
        RecyclerView presets = window.findViewById(R.id.desk_lrc_presets);
        presets.findViewHolderForAdapterPosition(1).itemView.performClick(); // (normal 46, current 100)
        assertTrue(drawn(lyric, current));
        assertTrue(drawn(lyric, normal));

        // A new window reads the kept settings: both seek bars come back at the preset's values
        // and the lyric draws its colour again.
        window = reopen();
        assertEquals(100, ((SeekBar) window.findViewById(R.id.desk_lrc_current_color)).getProgress());
        assertEquals(46, ((SeekBar) window.findViewById(R.id.desk_lrc_normal_color)).getProgress());
        assertTrue(drawn(window.findViewById(R.id.desk_lrc_view), current));
    }

    @Test
    public void draggingTheLyricMovesTheWindowAndKeepsItsPlace() throws Exception {
        RennoVioManager.getInstance().setEnabled(true);
        deliver();
        View window = overlays().get(0);
        // The window's starting y, read from its layout params.
        int y = ((WindowManager.LayoutParams) window.getLayoutParams()).y;
        View lyric = window.findViewById(R.id.desk_lrc_view);
        // Dragging 100 pixels down, from y 10 to y 110, should move the window by the same 100 and
        // keep the new y in preferences at index 0.
        touch(lyric, MotionEvent.ACTION_DOWN, 10, 10);
        touch(lyric, MotionEvent.ACTION_MOVE, 10, 110);
        touch(lyric, MotionEvent.ACTION_UP, 10, 110);
        assertEquals(y + 100, ((WindowManager.LayoutParams) window.getLayoutParams()).y);
        assertEquals(y + 100, MusicPreferences.getInstance().getRennoVioPosition(0));
        // Unlike a tap, the drag leaves the bar hidden.
        assertEquals(View.GONE, window.findViewById(R.id.desk_lrc_bar).getVisibility());
    }

    @Test
    public void colourBarSetsACustomColourThatIsKept() throws Exception {
        View window = openSettings();
        SeekBar bar = window.findViewById(R.id.desk_lrc_current_color);
        // Tapping half the bar's width sets progress 50, which maps to the colour halfway along
        // currentColors.
        tap(bar, bar.getWidth() / 2f); // the middle of the bar: 50
        int colour = ColorUtils.interpolateColor(RennoVioWindow.currentColors, 0.5f);
        assertTrue(drawn(window.findViewById(R.id.desk_lrc_view), colour));
        // A colour set on the bar clears the preset choice to -1.
        assertEquals(-1, MusicPreferences.getInstance().getRennoVioPresetColorPosition());

        window = reopen();
        assertEquals(50, ((SeekBar) window.findViewById(R.id.desk_lrc_current_color)).getProgress());
        assertTrue(drawn(window.findViewById(R.id.desk_lrc_view), colour));
    }

    /** Turns the desktop lyrics on, taps the lyric and opens the colour settings of its bar. */
    private View openSettings() throws Exception {
        RennoVioManager.getInstance().setEnabled(true);
        deliver();
        View window = overlays().get(0);
        tap(window.findViewById(R.id.desk_lrc_view));
        window.findViewById(R.id.desk_lrc_settings_button).performClick();
        // Flushing data and idling lets the lyric load and the settings panel appear before the
        // caller looks at its bars and presets.
        Player.flushData();
        Player.idle(100);
        return window;
    }

    /** Turns the desktop lyrics off and on again: a new window with the lyric loaded. */
    private View reopen() throws Exception {
        // No deliver() between the two calls; disabling takes effect on its own, as the first test
        // shows.
        RennoVioManager.getInstance().setEnabled(false);
        RennoVioManager.getInstance().setEnabled(true);
        deliver();
        Player.flushData();
        Player.idle(100);
        return overlays().get(0);
    }

    /** Whether the view draws a pixel of exactly this colour. */
    private static boolean drawn(View view, int color) {
        // The bitmap takes the view's laid-out size; a view of zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // The match is on the full ARGB value, so blended edge pixels do not count; the
                // text must draw at least one pixel of the solid colour.
                if (bitmap.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }

    /**
     * True when FLAG_NOT_TOUCHABLE is set in the window's layout params, as it is while the window
     * is locked.
     */
    private static boolean untouchable(View window) {
        return (((WindowManager.LayoutParams) window.getLayoutParams()).flags
                & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
    }

    private static void tap(View view) {
        // The default tap lands at (10, 10), inside the lyric.
        tap(view, 10);
    }

    private static void tap(View view, float x) {
        // Down then up at the same point, with no move between, reads as a tap rather than a drag.
        touch(view, MotionEvent.ACTION_DOWN, x, 10);
        touch(view, MotionEvent.ACTION_UP, x, 10);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event's down time and event time are both now, with no meta keys pressed.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private Notification notification() {
        // The last notification the service posted in the foreground, which holds the lock toggle.
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    private List<View> overlays() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The views the shadow window manager holds; the lyrics window is added here, not to any
        // activity.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** Delivers the intents sent to the service, as Android would. */
    private void deliver() {
        Intent intent;
        // The loop runs until the queue is empty, since one command can start further intents;
        // each gets startId 2 and a 10 ms idle so the work it posts runs.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 2);
            Player.idle(10);
        }
    }
}

/*
 * Checks the lock activity that the playback service starts when a screen-off broadcast arrives.
 * setUp writes three songs, starts playing them from Alpha and builds MusicPlayService from the
 * intent that playback recorded, so that screen-off broadcasts reach the service. Each test sets
 * the lock-screen preference and sends ACTION_SCREEN_OFF; openLock builds LockActivity from the
 * recorded intent. The tests then work its playback controls, queue dialog, swipe and menu,
 * reading results from AudioController, MusicPreferences and the lock activity's views.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.service.MusicPlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.audio.AudioController;
import app.music.MusicPreferences;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/** The lock screen as the playback service opens it when the screen turns off. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioController audio;

    @Before
    public void setUp() throws Exception {
        MusicFolder folder = new MusicFolder();
        folder.song("a.wav", 7, "Alpha", "Ann", "Stones", "Rock");
        folder.song("b.wav", 7, "Beta", "Ann", "Stones", "Rock");
        folder.song("c.wav", 7, "Gamma", "Bob", "Blue", "Jazz");
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        audio = Player.restart();
        // Queue of all three songs with index 0, Alpha, playing.
        audio.setMusicAndPlay(Player.tracks(), 0);
        Player.idle(10);
        // Takes the service intent recorded when playback began and runs it as the system would:
        // create, then one start command with flags 0 and start id 1.
        Robolectric.buildService(MusicPlayService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void screenOffOpensTheLockScreenOnlyWhileItIsOn() throws Exception {
        MusicPreferences.getInstance().setLockScreen(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Player.idle(10);
        // With the preference off the broadcast must start nothing, so no intent is recorded.
        assertNull(shadowOf(app).getNextStartedActivity());

        MusicPreferences.getInstance().setLockScreen(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Player.idle(10);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), started.getComponent().getClassName());
        // The lock activity is started from a service, not an activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void controlsActOnPlayback() throws Exception {
        LockActivity lock = openLock();
        assertEquals("Alpha", text(lock, R.id.lock_play_title));
        assertFalse(text(lock, R.id.lock_time).isEmpty());
        // Pausing must stop playback and clear the button's selected state, which mirrors whether
        // music plays.
        lock.findViewById(R.id.control_play_pause).performClick();
        assertFalse(audio.isPlaying());
        assertFalse(lock.findViewById(R.id.control_play_pause).isSelected());
        lock.findViewById(R.id.control_next).performClick();
        // The title changes only after the track change reaches the screen, hence the settle after
        // next and previous.
        Player.settle(lock);
        assertEquals("Beta", text(lock, R.id.lock_play_title));
        lock.findViewById(R.id.control_previous).performClick();
        Player.settle(lock);
        assertEquals("Alpha", text(lock, R.id.lock_play_title));
        View favourite = lock.findViewById(R.id.lock_play_favourite);
        favourite.performClick();
        assertTrue(audio.getCurrentMusic().isFavorite());
        // The Music's favourite flag changes at once, but the button's state follows later, so
        // waitFor polls for it.
        assertTrue("shown once stored", Player.waitFor(favourite::isSelected));
    }

    @Test
    public void queueDialogPlaysTheTappedSong() throws Exception {
        LockActivity lock = openLock();
        lock.findViewById(R.id.lock_play_queue).performClick();
        Player.settle(lock);
        // The queue dialog is the only fragment on the lock activity, so index 0.
        DialogFragment dialog = (DialogFragment) lock.getSupportFragmentManager().getFragments().get(0);
        View view = dialog.requireView();
        // The counter reads current position over queue size: Alpha gives (1/3), and tapping row
        // 2, Gamma, gives (3/3).
        assertEquals("(1/3)", ((TextView) view.findViewById(R.id.dialog_count)).getText().toString());
        RecyclerView list = view.findViewById(R.id.dialog_recycler);
        // Lays the dialog's list out so the holder at position 2 exists.
        Player.layout(list);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Player.settle(lock);
        assertEquals("Gamma", audio.getCurrentMusic().getTitle());
        assertEquals("(3/3)", ((TextView) view.findViewById(R.id.dialog_count)).getText().toString());
        assertEquals("Gamma", text(lock, R.id.lock_play_title));
    }

    @Test
    public void slidingRightDismissesIt() throws Exception {
        LockActivity lock = openLock();
        View clock = lock.findViewById(R.id.lock_time);
        int[] at = new int[2];
        clock.getLocationInWindow(at);
        // The swipe runs across the middle of the clock, from x 100 to x 900 in steps of 50, all
        // events sharing the press time down.
        float y = at[1] + clock.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        lock.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int x = 100; x <= 900; x += 50) {
            lock.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        lock.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 900, y, 0));
        // Drawing the decor view into an off-screen bitmap each round lets the dismiss animation
        // advance; the loop stops as soon as the activity finishes, or after 40 rounds.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40 && !lock.isFinishing(); i++) {
            Player.idle(50);
            lock.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(lock.isFinishing());
    }

    @Test
    public void itsMenuTurnsTheLockScreenOff() throws Exception {
        LockActivity lock = openLock();
        lock.findViewById(R.id.lock_more).performClick();
        // The menu row is found by its text, so the test does not depend on its position in the
        // popup.
        menuRow(lock.getString(R.string.lock_dialog_title)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Player.idle(10);
        assertFalse(MusicPreferences.getInstance().isLockScreen());
        assertTrue(lock.isFinishing());
    }

    /** The row of the lock screen's menu that shows this text. */
    private static View menuRow(String text) {
        // Reads the latest popup window the app showed, which is the menu just opened by
        // lock_more.
        ViewGroup list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_menu_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.popup_item_title)).getText().toString())) return row;
        }
        // Fails with the missing row's text when no row shows it.
        throw new AssertionError(text);
    }

    /** Turns the screen off with the lock screen on and shows the screen that starts. */
    private LockActivity openLock() throws Exception {
        MusicPreferences.getInstance().setLockScreen(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Player.idle(10);
        // Built from the intent the service recorded on the screen-off broadcast, so it carries
        // what the service passed.
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Player.settle(lock);
        return lock;
    }

    private static String text(LockActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }
}

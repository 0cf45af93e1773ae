package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.audio.AudioController;
import app.audio.PlayerManager;
import app.audio.ShakeManager;
import app.audio.SleepTimerManager;
import app.bluetooth.BluetoothLyricManager;
import app.permission.PermissionUtil;
import app.rennovio.RennoVioManager;
import app.statusbar.StatusBarLyricsManager;
import com.prisario.music.model.equalizer.VisualizerManager;
import equalizer.EqualizerManager;
import app.util.AppStateUtils;
import app.data.AsyncRunner;
import app.data.MusicDataManager;

/**
 * The host's part of playback under Robolectric: the songs' media info for the MediaPlayer shadow, a fresh process's
 * AudioController, and the main looper's clock.
 */
public final class Player {
    private Player() {
    }

    /** The library's tracks, each registered with the MediaPlayer shadow under its duration. */
    public static List<Music> tracks() {
        List<Music> tracks = MusicDataManager.getInstance().getMusicList(MusicSet.getDefault());
        for (Music music : tracks) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()),
                    new ShadowMediaPlayer.MediaInfo(music.getDuration(), 0));
        }
        return tracks;
    }

    /** Drops the controller as a process end would, starts a new one and waits for its restore of the last queue. */
    public static AudioController restart() throws Exception {
        drop(AudioController.class, PlayerManager.class, ShakeManager.class, SleepTimerManager.class,
                EqualizerManager.class, VisualizerManager.class, RennoVioManager.class, StatusBarLyricsManager.class,
                BluetoothLyricManager.class);
        // a new process has asked for no permission yet
        Field pending = PermissionUtil.class.getDeclaredField("PENDING");
        pending.setAccessible(true);
        ((Set<?>) pending.get(null)).clear();
        // a new process's double-tap guard: each test's clock starts again, the guard's memory would not
        Field lastClick = AppStateUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -500);
        AudioController controller = AudioController.getInstance();
        long end = System.currentTimeMillis() + 10000;
        while (!isReady(controller) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("last queue restored", isReady(controller));
        return controller;
    }

    /** Drops the singletons (their static instance) as a process end would; the next getInstance makes new ones. */
    public static void drop(Class<?>... singletons) throws Exception {
        for (Class<?> singleton : singletons) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static boolean isReady(AudioController controller) throws Exception {
        Field ready = AudioController.class.getDeclaredField("ready");
        ready.setAccessible(true);
        return ready.getBoolean(controller);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the library's background loads reach the main thread and lays the screen out (1080 x 1920). */
    public static void settle(Activity screen) throws Exception {
        for (int i = 0; i < 5; i++) {
            flushData();
            idle(100);
        }
        layout(screen.getWindow().getDecorView());
        idle(100);
    }

    /** Lays out the window that holds the view at the display size (1080 x 1920). */
    public static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The first TextView under view (view included) that shows the text; null when none does. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Presses the drag handle (grip) of row from, moves it down past row to and lets go. */
    public static void drag(RecyclerView list, int from, int to, int grip) {
        View item = list.findViewHolderForAdapterPosition(from).itemView;
        View handle = item.findViewById(grip);
        Rect at = new Rect();
        handle.getDrawingRect(at);
        list.offsetDescendantRectToMyCoords(handle, at);
        float end = at.centerY() + (to - from + .5f) * item.getHeight();
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        for (float y = at.centerY(); y <= end; y += 8) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, at.centerX(), y, 0));
            layout(list);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.centerX(), end, 0));
        for (int i = 0; i < 20; i++) {
            idle(50);
            layout(list);
        }
    }

    /** Runs the main looper until a pool thread's work has shown its result; false when it has not within 3 s. */
    public static boolean waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
            idle(10);
        }
        return false;
    }

    /** Waits until the data thread has run what was handed to it so far. */
    public static void flushData() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        AsyncRunner.execute(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }
}

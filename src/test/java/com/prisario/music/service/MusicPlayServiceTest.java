/*
 * Checks that playing through AudioController starts MusicPlayService and that the foreground
 * notification's buttons skip, pause, play and close. Robolectric records started services but
 * does not run them. So the test builds the service from the recorded Intent, and after each
 * button it hands every newly started Intent to startCommand itself.
 */
package com.prisario.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.audio.AudioController;
import testutil.MusicFolder;
import testutil.Player;

/** The playback notification: AudioController starts the service on play, and its buttons act on playback. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MusicPlayService> service;

    @Test
    public void notificationButtonsActOnPlayback() throws Exception {
        MusicFolder folder = new MusicFolder();
        folder.song("a.wav", 7, "Alpha", "Ann", "Stones", "Rock");
        folder.song("b.wav", 7, "Beta", "Ann", "Stones", "Rock");
        AudioController controller = Player.restart();
        controller.setMusicAndPlay(Player.tracks(), 0);
        // Advances the main looper 10 ms so posted playback work, including the service start,
        // runs.
        Player.idle(10);

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("playing starts the service", started);
        // Flags 0 and start id 1; later commands in press use start id 2.
        service = Robolectric.buildService(MusicPlayService.class, started).create().startCommand(0, 1);
        assertTrue(MusicPlayService.isRunning());
        assertEquals("Alpha", notification().extras.getString(Notification.EXTRA_TITLE));

        // Button indexes follow the notification's action order: 0 previous, 1 play/pause, 2 next,
        // 3 close.
        press(2); // next
        assertEquals("Beta", controller.getCurrentMusic().getTitle());
        assertEquals("Beta", notification().extras.getString(Notification.EXTRA_TITLE));
        press(1); // pause
        assertFalse(controller.isPlaying());
        press(1); // play
        assertTrue(controller.isPlaying());
        press(0); // previous
        assertEquals("Alpha", controller.getCurrentMusic().getTitle());
        // Close both stops playback and makes isRunning false.
        press(3); // close
        assertFalse(controller.isPlaying());
        assertFalse(MusicPlayService.isRunning());
    }

    private Notification notification() {
        // The last notification passed to startForeground, so it shows updates after each button.
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    /** Sends the button's PendingIntent and delivers the intents it starts, as Android would. */
    private void press(int button) throws Exception {
        // Fires the action's PendingIntent; under Robolectric this only records the started
        // service Intent.
        notification().actions[button].actionIntent.send();
        Intent intent;
        // Drains every recorded Intent, idling 10 ms after each, until none is left.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 2);
            Player.idle(10);
        }
    }
}

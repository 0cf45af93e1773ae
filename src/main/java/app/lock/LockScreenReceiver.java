package app.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prisario.music.activity.LockActivity;

import app.audio.AudioController;
import app.music.MusicPreferences;

/**
 * Screen-off receiver of the playback service (screen-off is only delivered to receivers
 * registered at runtime): opens the lock-screen player while the lock-screen preference is on and
 * music plays.
 */
public class LockScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MusicPreferences.getInstance().isLockScreen() && AudioController.getInstance().isPlaying()) {
            LockActivity.start(context);
        }
    }
}

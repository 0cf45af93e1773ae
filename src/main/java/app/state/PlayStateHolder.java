package app.state;

import android.content.Context;
import android.os.PowerManager;

import util.AppHolder;

/**
 * Keeps the CPU awake while music plays (a partial wake lock held from play to pause), so playback
 * goes on with the screen off.
 */
public final class PlayStateHolder {
    private static PowerManager.WakeLock wakeLock;

    private PlayStateHolder() {
    }

    public static synchronized void setPlayState(boolean playing) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) AppHolder.getInstance().getContext()
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mp3player:playback");
            wakeLock.setReferenceCounted(false);
        }
        if (playing) {
            wakeLock.acquire();
        } else if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}

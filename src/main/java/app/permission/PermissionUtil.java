package app.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.HashSet;
import java.util.Set;

/**
 * Asks for the permission to draw over other apps, which the floating desktop-lyrics window
 * (request code 20) needs. The user grants it on a system screen; the answer is reported by the
 * next call with the same request code, when the screen that asked starts again.
 */
public final class PermissionUtil {

    /** Request codes whose system screen has been opened and not yet answered. */
    private static final Set<Integer> PENDING = new HashSet<>();

    private PermissionUtil() {
    }

    public interface Callback {
        void onResult(boolean granted);
    }

    /**
     * Opens the system screen when the permission is missing. Back from that screen, the next call
     * reports whether the user granted it. Nothing is reported when the permission was already
     * held, so a held permission does not count as a new grant.
     */
    public static void requestPermission(Activity activity, int requestCode, Callback callback) {
        boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
        if (PENDING.remove(requestCode)) {
            callback.onResult(granted);
        } else if (!granted) {
            PENDING.add(requestCode);
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        }
    }
}

package app.util;

import android.os.Build;

import java.util.Locale;

/**
 * Questions about the device's Android version and locale.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Asking to be exempt from battery optimisation, which keeps playback alive in the background,
     * exists from Android 6.
     */
    public static boolean supportsKeepAlive() {
        return isMarshmallowOrAbove();
    }

    /**
     * From Android 12 talking to Bluetooth devices needs the BLUETOOTH_CONNECT runtime permission.
     */
    public static boolean requiresBluetoothConnectPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * From Android 10 an activity cannot be started from the background, so a lock screen opened
     * when the screen turns off needs an extra permission.
     */
    public static boolean isLockScreenRestricted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}

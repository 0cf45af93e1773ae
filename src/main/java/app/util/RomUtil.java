package app.util;

import android.os.Build;

/**
 * Detects manufacturer ROMs that need their own settings screens.
 */
public final class RomUtil {

    private RomUtil() {
    }

    /**
     * True on Xiaomi devices (Xiaomi, Redmi, POCO), which run MIUI.
     */
    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}

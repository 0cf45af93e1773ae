package app.util;

import android.app.PendingIntent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory hand-over of objects between screens and across recreation, by key. Nothing is
 * persisted, so values need not be Parcelable.
 */
public final class CacheStore {

    private static final Map<String, Object> VALUES = new HashMap<>();

    private CacheStore() {
    }

    public static synchronized void put(String key, Object value) {
        VALUES.put(key, value);
    }

    /**
     * The value stored under key, or null; with remove the entry is taken out as well.
     */
    public static synchronized Object get(String key, boolean remove) {
        return remove ? VALUES.remove(key) : VALUES.get(key);
    }

    /**
     * Flags for a PendingIntent that nobody fills in: immutable where the platform has the flag.
     */
    public static int getPendingIntentFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }
}

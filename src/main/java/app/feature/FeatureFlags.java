package app.feature;

import android.os.Build;

/**
 * Which optional features this device supports, by feature id.
 */
public final class FeatureFlags {

    /** The ten-band equalizer, which needs DynamicsProcessing (Android 9). */
    public static final int TEN_BAND_EQUALIZER = 1;

    private FeatureFlags() {
    }

    public static boolean isSupported(int feature) {
        if (feature == TEN_BAND_EQUALIZER) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        }
        return false;
    }
}

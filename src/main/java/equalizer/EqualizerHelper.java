package equalizer;

import java.util.Locale;

/**
 * Band arithmetic of the equalizer: the centre frequencies and labels of the five and the ten
 * bands, the band level range (-15..15 dB) and its mapping to a bar's 0..1, and the level curve
 * through the band centres (straight in dB over log frequency) that carries levels from one band
 * layout to another.
 */
public final class EqualizerHelper {
    static final float MIN_LEVEL = -15f;
    static final float MAX_LEVEL = 15f;
    private static final int[] FIVE_BAND_CENTERS = {60, 230, 910, 3600, 14000};
    private static final int[] TEN_BAND_CENTERS = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

    private EqualizerHelper() {
    }

    /**
     * The number of bands of the current equalizer type.
     */
    public static int getBandCount() {
        return EqualizerManager.getInstance().getEqualizer().getBands().getCount();
    }

    /**
     * A bar position as a band level in dB: 0 is -15 dB, 0.5 flat, 1 is +15 dB.
     */
    public static float toBandValue(float percent) {
        return MIN_LEVEL + percent * (MAX_LEVEL - MIN_LEVEL);
    }

    /**
     * A band level in dB as a bar position 0..1; the inverse of toBandValue.
     */
    public static float normalize(float level) {
        return (level - MIN_LEVEL) / (MAX_LEVEL - MIN_LEVEL);
    }

    /**
     * The centre frequency of a band of the current type, e.g. "60Hz" or "3.6kHz".
     */
    public static String getBandLabel(int index) {
        int hz = getCenters(getBandCount())[index];
        if (hz < 1000) {
            return hz + "Hz";
        }
        return hz % 1000 == 0 ? hz / 1000 + "kHz" : String.format(Locale.US, "%.1fkHz", hz / 1000f);
    }

    static int[] getCenters(int bandCount) {
        return bandCount == 10 ? TEN_BAND_CENTERS : FIVE_BAND_CENTERS;
    }

    /**
     * The level at hz on the curve through the levels at their band centres; flat below the
     * lowest and above the highest centre.
     */
    static float levelAt(float[] levels, float hz) {
        int[] centers = getCenters(levels.length);
        if (hz <= centers[0]) {
            return levels[0];
        }
        for (int i = 1; i < centers.length; i++) {
            if (hz <= centers[i]) {
                // Example: 120 Hz between the 60 Hz and 230 Hz bands lies about half way (t 0.52).
                double t = Math.log(hz / centers[i - 1]) / Math.log((double) centers[i] / centers[i - 1]);
                return (float) (levels[i - 1] + t * (levels[i] - levels[i - 1]));
            }
        }
        return levels[levels.length - 1];
    }

    /**
     * The levels carried over to bandCount bands (a copy when the count is the same).
     */
    static float[] resample(float[] levels, int bandCount) {
        if (levels.length == bandCount) {
            return levels.clone();
        }
        int[] centers = getCenters(bandCount);
        float[] result = new float[bandCount];
        for (int i = 0; i < bandCount; i++) {
            result[i] = levelAt(levels, centers[i]);
        }
        return result;
    }
}

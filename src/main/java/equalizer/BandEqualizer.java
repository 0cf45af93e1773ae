package equalizer;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.os.Build;

/**
 * The band equalizer on the player's audio session. Five bands play through
 * android.media.audiofx.Equalizer, whose own bands (however many the device has) follow the
 * level curve through ours; ten bands play through the pre-equalizer of DynamicsProcessing on
 * Android 9 and later (see FeatureFlags), and through Equalizer before.
 */
public class BandEqualizer {
    private static final int PRIORITY = 0;
    private static final int TOP_FREQUENCY = 20000;

    private final EqualizerSettings settings;
    private EqualizerBands bands;
    private AudioEffect effect;

    BandEqualizer(EqualizerSettings settings, EqualizerPreset preset) {
        this.settings = settings;
        this.bands = new EqualizerBands(preset.getLevels(getBandCount()));
    }

    public EqualizerSettings getSettings() {
        return settings;
    }

    /**
     * The levels playing now.
     */
    public EqualizerBands getBands() {
        return bands;
    }

    /**
     * Switches between five and ten bands; the chosen preset is carried over to the new bands.
     */
    public void toggleBandMode() {
        settings.setBandMode(settings.getBandMode() == 1 ? 0 : 1);
        EqualizerManager.getInstance().onBandModeChanged();
    }

    int getBandCount() {
        return settings.getBandMode() == 1 ? 10 : 5;
    }

    void setLevels(float[] levels) {
        // Another band count needs an effect made for it, which attach opens.
        if (levels.length != bands.getCount()) {
            release();
        }
        bands = new EqualizerBands(levels);
        applyLevels();
    }

    void setLevel(int index, float level) {
        bands.setBand(index, level);
        applyLevels();
    }

    /**
     * Opens the effect on the session when the equalizer is on and none is open, and switches it
     * on or off. A device without the effect plays without it.
     */
    void attach(int sessionId, boolean enabled) {
        if (effect == null && enabled) {
            try {
                effect = open(sessionId);
            } catch (RuntimeException e) {
                return;
            }
            applyLevels();
        }
        if (effect != null) {
            effect.setEnabled(enabled);
        }
    }

    void release() {
        if (effect != null) {
            effect.release();
            effect = null;
        }
    }

    private AudioEffect open(int sessionId) {
        if (bands.getCount() != 10 || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return new Equalizer(PRIORITY, sessionId);
        }
        DynamicsProcessing.Config config = new DynamicsProcessing.Config.Builder(
                DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION, 2,
                true, 10, false, 0, false, 0, false).build();
        return new DynamicsProcessing(PRIORITY, sessionId, config);
    }

    /**
     * An effect that another app has taken control of refuses the levels until it gets control
     * back; the next change tries again.
     */
    private void applyLevels() {
        try {
            setEffectLevels();
        } catch (RuntimeException e) {
            // kept as they are
        }
    }

    private void setEffectLevels() {
        if (effect instanceof Equalizer) {
            Equalizer equalizer = (Equalizer) effect;
            float[] levels = bands.toArray();
            short[] range = equalizer.getBandLevelRange();
            for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                // Centre frequencies come in milliHertz, levels go in millibels.
                int level = Math.round(EqualizerHelper.levelAt(levels, equalizer.getCenterFreq(band) / 1000f) * 100);
                equalizer.setBandLevel(band, (short) Math.max(range[0], Math.min(range[1], level)));
            }
        } else if (effect != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DynamicsProcessing dynamics = (DynamicsProcessing) effect;
            int[] centers = EqualizerHelper.getCenters(10);
            for (int i = 0; i < 10; i++) {
                // Each band reaches up to half way (on a log scale) to the next centre.
                float cutoff = i < 9 ? (float) Math.sqrt((double) centers[i] * centers[i + 1]) : TOP_FREQUENCY;
                dynamics.setPreEqBandAllChannelsTo(i, new DynamicsProcessing.EqBand(true, cutoff, bands.getBand(i)));
            }
        }
    }
}

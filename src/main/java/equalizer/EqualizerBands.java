package equalizer;

/**
 * The levels of the equalizer's bands in dB (-15..15), lowest band first.
 */
public class EqualizerBands {
    private final float[] levels;

    EqualizerBands(float[] levels) {
        this.levels = levels;
    }

    public float getBand(int index) {
        return levels[index];
    }

    public int getCount() {
        return levels.length;
    }

    void setBand(int index, float level) {
        levels[index] = level;
    }

    float[] toArray() {
        return levels.clone();
    }
}

package app.effect;

/**
 * The replay-gain preamps in dB, for songs with a ReplayGain tag and for songs without, each kept
 * within -15..15 dB. An update returns whether the stored value changed.
 */
public class GainRangeChecker {
    private static final float MIN_DB = -15f;
    private static final float MAX_DB = 15f;

    private float withTag;
    private float withoutTag;

    public GainRangeChecker(float withTag, float withoutTag) {
        this.withTag = clamp(withTag);
        this.withoutTag = clamp(withoutTag);
    }

    private static float clamp(float db) {
        return Math.max(MIN_DB, Math.min(MAX_DB, db));
    }

    public boolean updateWithTag(float db) {
        float old = withTag;
        withTag = clamp(db);
        return old != withTag;
    }

    public boolean updateWithoutTag(float db) {
        float old = withoutTag;
        withoutTag = clamp(db);
        return old != withoutTag;
    }

    public float getWithTag() {
        return withTag;
    }

    public float getWithoutTag() {
        return withoutTag;
    }
}

package app.effect;

/**
 * A playback speed and pitch to apply together (1 = normal).
 */
public class EffectParams {
    private final float speed;
    private final float pitch;

    public EffectParams(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }

    public float getSpeed() {
        return speed;
    }

    public float getPitch() {
        return pitch;
    }
}

package app.audio;

import java.util.Locale;

/**
 * Speed and pitch as the tempo dialog's sliders show them. A slider position is a ratio 0..1:
 * speed runs 0.5..1.5 in 20 steps, pitch -12..+12 semitones in 24 steps; the middle is normal.
 */
public final class SpeedPitchLevels {

    private SpeedPitchLevels() {
    }

    /**
     * The pitch slider ratio of a pitch factor.
     */
    public static float toPitchLevel(float pitch) {
        return clamp(((float) (Math.log(pitch) / Math.log(2)) + 1f) / 2f);
    }

    /**
     * The speed slider ratio of a speed factor.
     */
    public static float toSpeedLevel(float speed) {
        return clamp(speed - 0.5f);
    }

    private static float clamp(float ratio) {
        return Math.max(0f, Math.min(1f, ratio));
    }

    public static float speedFromProgress(float ratio) {
        return 0.5f + ratio;
    }

    public static float pitchFromProgress(float ratio) {
        return (float) Math.pow(2, 2 * ratio - 1);
    }

    /**
     * The speed factor, e.g. "1.25".
     */
    public static String formatSpeed(float ratio) {
        return String.format(Locale.US, "%.2f", speedFromProgress(ratio));
    }

    /**
     * The semitones from normal, e.g. "+3", "0", "-2".
     */
    public static String formatPitch(float ratio) {
        int semitones = Math.round(ratio * 24 - 12);
        return (semitones > 0 ? "+" : "") + semitones;
    }

    /**
     * The current speed and pitch, both flagged.
     */
    public static Change getState() {
        AudioController controller = AudioController.getInstance();
        return new Change(toPitchLevel(controller.getPitch()), toSpeedLevel(controller.getSpeed()), 3);
    }

    /**
     * Slider ratios after a change, posted to the listeners. type: 1 the pitch changed, 2 the
     * speed, 3 both.
     */
    public static class Change {
        private final float pitchRatio;
        private final float speedRatio;
        private final int type;

        public Change(float pitchRatio, float speedRatio, int type) {
            this.pitchRatio = pitchRatio;
            this.speedRatio = speedRatio;
            this.type = type;
        }

        public boolean hasPitch() {
            return (type & 1) != 0;
        }

        public boolean hasSpeed() {
            return (type & 2) != 0;
        }

        public float getPitchRatio() {
            return pitchRatio;
        }

        public float getSpeedRatio() {
            return speedRatio;
        }
    }
}

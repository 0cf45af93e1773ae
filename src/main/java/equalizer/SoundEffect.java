package equalizer;

import android.media.audiofx.PresetReverb;

/**
 * One of the ready-made sound effects of the effect list (EffectAdapter, ids 0..5 in its order):
 * a built-in preset with the bass boost, virtualizer and reverb that go with it.
 */
public class SoundEffect {
    /**
     * No effect in use.
     */
    static final SoundEffect NONE = new SoundEffect(-1, 1, 0f, 0f, PresetReverb.PRESET_NONE);

    private static final SoundEffect[] EFFECTS = {
            // electronic tube: warm, a small room
            new SoundEffect(0, 3, 0.4f, 0f, PresetReverb.PRESET_SMALLROOM),
            // 3D rotate: the widest stereo
            new SoundEffect(1, 2, 0f, 1f, PresetReverb.PRESET_NONE),
            // tone low: deep bass
            new SoundEffect(2, 7, 0.8f, 0f, PresetReverb.PRESET_NONE),
            // surround sound: wide, in a large hall
            new SoundEffect(3, 2, 0.2f, 0.8f, PresetReverb.PRESET_LARGEHALL),
            // magic sound: bright, on a plate
            new SoundEffect(4, 9, 0.3f, 0.5f, PresetReverb.PRESET_PLATE),
            // live treble: bright, in a large room
            new SoundEffect(5, 10, 0f, 0.3f, PresetReverb.PRESET_LARGEROOM)
    };

    private final int id;
    final int presetIndex;
    final float bass;
    final float virtualizer;
    final int reverb;

    private SoundEffect(int id, int presetIndex, float bass, float virtualizer, int reverb) {
        this.id = id;
        this.presetIndex = presetIndex;
        this.bass = bass;
        this.virtualizer = virtualizer;
        this.reverb = reverb;
    }

    static SoundEffect find(int id) {
        return id >= 0 && id < EFFECTS.length ? EFFECTS[id] : NONE;
    }

    public int getId() {
        return id;
    }
}

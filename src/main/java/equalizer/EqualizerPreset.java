package equalizer;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import media.adfree.music.mp3player.R;

/**
 * A named set of band levels (dB): the custom sound, a built-in preset, or a preset the user
 * saved. The levels are kept with the band count they were made for and carried over to the
 * other band type when asked for it.
 */
public class EqualizerPreset {
    /**
     * The built-in presets, in the order of EqualizerPopup.PRESET_ICONS; the first one (flat) is
     * the sound of a fresh start and of a reset.
     */
    static final EqualizerPreset[] BUILT_IN = {
            new EqualizerPreset(R.string.equalizer_preset_flat, 0, 0, 0, 0, 0),
            new EqualizerPreset(R.string.equalizer_preset_normal, 3, 0, 0, 0, 3),
            new EqualizerPreset(R.string.equalizer_preset_classical, 4, 3, -1, 3, 4),
            new EqualizerPreset(R.string.equalizer_preset_dance, 6, 1, 2, 4, 1),
            new EqualizerPreset(R.string.equalizer_preset_folk, 3, 0, 0, 2, -1),
            new EqualizerPreset(R.string.equalizer_preset_heavy_metal, 4, 1, 6, 3, 0),
            new EqualizerPreset(R.string.equalizer_preset_hip_hop, 5, 3, 0, 1, 3),
            new EqualizerPreset(R.string.equalizer_preset_jazz, 4, 2, -2, 2, 5),
            new EqualizerPreset(R.string.equalizer_preset_pop, -1, 2, 5, 1, -2),
            new EqualizerPreset(R.string.equalizer_preset_rock, 5, 3, -1, 3, 5)
    };

    private final int nameRes;
    private String name;
    private float[] levels;

    EqualizerPreset(int nameRes, float... levels) {
        this.nameRes = nameRes;
        this.levels = levels;
    }

    EqualizerPreset(String name, float[] levels) {
        this(0, levels);
        this.name = name;
    }

    static EqualizerPreset fromJson(JSONObject object) throws JSONException {
        return new EqualizerPreset(object.getString("name"), EqualizerSettings.parseLevels(object.getString("levels")));
    }

    JSONObject toJson() {
        try {
            return new JSONObject().put("name", name).put("levels", EqualizerSettings.joinLevels(levels));
        } catch (JSONException e) {
            // Only thrown for a null name or a non-finite number, which a preset never holds.
            throw new IllegalStateException(e);
        }
    }

    public String getName(Context context) {
        return name != null ? name : context.getString(nameRes);
    }

    /**
     * Whether the user saved this preset (only those can be renamed or deleted).
     */
    boolean isUserPreset() {
        return name != null;
    }

    void setName(String name) {
        this.name = name;
    }

    /**
     * The levels for bandCount bands.
     */
    float[] getLevels(int bandCount) {
        return EqualizerHelper.resample(levels, bandCount);
    }

    /**
     * The levels for the band count they were made for.
     */
    float[] getLevels() {
        return levels.clone();
    }

    void setLevels(float[] levels) {
        this.levels = levels;
    }
}

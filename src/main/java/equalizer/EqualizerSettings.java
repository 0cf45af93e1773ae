package equalizer;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import preference.PreferenceStore;

/**
 * The equalizer's stored settings (preferences file "equalizer"): the band type, band levels as
 * comma-separated dB values, the user's presets as JSON, and the other values under the keys
 * EqualizerManager reads and writes.
 */
public class EqualizerSettings extends PreferenceStore {

    EqualizerSettings() {
        super("equalizer");
    }

    /**
     * 0 for five bands, 1 for ten bands.
     */
    public int getBandMode() {
        return getInt("band_mode", 0);
    }

    /**
     * Also kept as the boolean "ten_bands" that the settings row's switch shows.
     */
    void setBandMode(int bandMode) {
        putInt("band_mode", bandMode);
        putBoolean("ten_bands", bandMode == 1);
    }

    /**
     * The levels stored under key, or defLevels when there are none.
     */
    float[] getLevels(String key, float[] defLevels) {
        String value = getString(key, null);
        return value == null ? defLevels : parseLevels(value);
    }

    void putLevels(String key, float[] levels) {
        putString(key, joinLevels(levels));
    }

    List<EqualizerPreset> getUserPresets() {
        List<EqualizerPreset> presets = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(getString("user_presets", "[]"));
            for (int i = 0; i < array.length(); i++) {
                presets.add(EqualizerPreset.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // A damaged list keeps the presets read so far.
        }
        return presets;
    }

    void putUserPresets(List<EqualizerPreset> presets) {
        JSONArray array = new JSONArray();
        for (EqualizerPreset preset : presets) {
            array.put(preset.toJson());
        }
        putString("user_presets", array.toString());
    }

    static float[] parseLevels(String value) {
        String[] parts = value.split(",");
        float[] levels = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            levels[i] = Float.parseFloat(parts[i]);
        }
        return levels;
    }

    static String joinLevels(float[] levels) {
        StringBuilder builder = new StringBuilder();
        for (float level : levels) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(level);
        }
        return builder.toString();
    }
}

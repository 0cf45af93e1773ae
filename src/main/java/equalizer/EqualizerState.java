package equalizer;

/**
 * The sound the equalizer plays: the chosen preset by its index in the preset list (0 the custom
 * sound, then the built-in presets, then the user's) and the preset itself.
 */
public class EqualizerState {
    private int presetIndex;
    private EqualizerPreset preset;

    EqualizerState(int presetIndex, EqualizerPreset preset) {
        set(presetIndex, preset);
    }

    public int getPresetIndex() {
        return presetIndex;
    }

    public EqualizerPreset getPreset() {
        return preset;
    }

    /**
     * Sets one band to a level in dB (see EqualizerHelper.toBandValue). Editing a preset turns
     * the sound into the custom one.
     */
    public void setBandValue(int index, float level) {
        EqualizerManager.getInstance().setBandLevel(index, level);
    }

    void set(int presetIndex, EqualizerPreset preset) {
        this.presetIndex = presetIndex;
        this.preset = preset;
    }

    /**
     * What changed, posted on ConfigManager to the screens that show the equalizer.
     */
    public static class StateChange {
        private final boolean presetChanged;
        private final boolean enabledChanged;
        private final boolean valueChanged;

        /**
         * @param presetChanged  another preset was chosen, or the chosen one was renamed
         * @param enabledChanged the equalizer was switched on or off
         * @param effectChanged  bass boost, virtualizer or reverb changed with it; the screens read
         *                       those values themselves, so it is not kept
         * @param valueChanged   the band levels changed other than by dragging a band
         */
        public StateChange(boolean presetChanged, boolean enabledChanged, boolean effectChanged, boolean valueChanged) {
            this.presetChanged = presetChanged;
            this.enabledChanged = enabledChanged;
            this.valueChanged = valueChanged;
        }

        public boolean isPresetChanged() {
            return presetChanged;
        }

        public boolean isEnabledChanged() {
            return enabledChanged;
        }

        public boolean isValueChanged() {
            return valueChanged;
        }
    }
}

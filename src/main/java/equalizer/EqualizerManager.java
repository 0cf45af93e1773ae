package equalizer;

import android.content.Context;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.audio.AudioController;
import app.base.Refreshable;
import app.util.MainThreadExecutor;
import config.ConfigManager;
import event.EventData;
import media.adfree.music.mp3player.R;

/**
 * The player's sound effects and their settings: the band equalizer with its presets, bass boost,
 * virtualizer and preset reverb (all playing while the equalizer is on), the volume boost
 * (LoudnessEnhancer, by its own switch) and the left/right balance (the player applies it to its
 * channel volumes). Values are fractions 0..1 unless said otherwise. The effects sit on the
 * player's audio session: they are opened when first needed and move to the player's new session
 * when it starts playing on one. With save a change is stored; the screens hear of changes
 * through ConfigManager (EqualizerState.StateChange).
 */
public class EqualizerManager implements Refreshable {
    private static final int PRIORITY = 0;
    private static final int NO_SESSION = -1;
    /**
     * Bass boost and virtualizer strengths run 0..1000.
     */
    private static final int MAX_STRENGTH = 1000;
    /**
     * The volume boost at full, in millibels (+10 dB).
     */
    private static final int MAX_BOOST = 1000;

    private static EqualizerManager instance;

    private final EqualizerSettings settings = new EqualizerSettings();
    /**
     * The custom sound, the built-in presets, then the user's.
     */
    private final List<EqualizerPreset> presets = new ArrayList<>();
    private final EqualizerState state;
    private final BandEqualizer equalizer;
    private boolean enabled;
    private float bass;
    private float virtualizer;
    private int reverb;
    private boolean volumeBoostEnabled;
    private float volumeBoost;
    private boolean balanceEnabled;
    private float leftVolume;
    private float rightVolume;
    private int effectId;
    private int sessionId = NO_SESSION;
    private BassBoost bassBoost;
    private Virtualizer virtualizerEffect;
    private PresetReverb presetReverb;
    private LoudnessEnhancer loudnessEnhancer;

    private EqualizerManager() {
        enabled = settings.getBoolean("enabled", false);
        bass = settings.getFloat("bass", 0f);
        virtualizer = settings.getFloat("virtualizer", 0f);
        reverb = settings.getInt("reverb", PresetReverb.PRESET_NONE);
        volumeBoostEnabled = settings.getBoolean("volume_boost_enabled", false);
        volumeBoost = settings.getFloat("volume_boost", 0f);
        balanceEnabled = settings.getBoolean("balance_enabled", false);
        leftVolume = settings.getFloat("left_volume", 1f);
        rightVolume = settings.getFloat("right_volume", 1f);
        effectId = settings.getInt("effect_id", SoundEffect.NONE.getId());
        presets.add(new EqualizerPreset(R.string.equalizer_custom, settings.getLevels("custom_levels", new float[5])));
        presets.addAll(Arrays.asList(EqualizerPreset.BUILT_IN));
        presets.addAll(settings.getUserPresets());
        int presetIndex = settings.getInt("preset_index", 1);
        state = new EqualizerState(presetIndex, presets.get(presetIndex));
        equalizer = new BandEqualizer(settings, state.getPreset());
        // Registered after the current task: the manager may be made while AudioController is
        // going through its listeners.
        MainThreadExecutor.getInstance().post(() -> AudioController.getInstance().addListener(this));
        applyEffects();
    }

    public static synchronized EqualizerManager getInstance() {
        if (instance == null) {
            instance = new EqualizerManager();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled, boolean save) {
        this.enabled = enabled;
        changed(save);
        post(new EqualizerState.StateChange(false, true, false, false));
    }

    public EqualizerState getCurrentState() {
        return state;
    }

    public BandEqualizer getEqualizer() {
        return equalizer;
    }

    public float getBass() {
        return bass;
    }

    public void setBass(float bass, boolean save) {
        this.bass = bass;
        effectId = SoundEffect.NONE.getId();
        changed(save);
    }

    public float getVirtualizer() {
        return virtualizer;
    }

    public void setVirtualizer(float virtualizer, boolean save) {
        this.virtualizer = virtualizer;
        effectId = SoundEffect.NONE.getId();
        changed(save);
    }

    /**
     * The PresetReverb preset (0 none .. 6 plate), also the index into R.array.equalizer_free_verb.
     */
    public int getReverb() {
        return reverb;
    }

    public void setReverb(int reverb, boolean save) {
        this.reverb = reverb;
        effectId = SoundEffect.NONE.getId();
        changed(save);
    }

    public boolean isVolumeBoostEnabled() {
        return volumeBoostEnabled;
    }

    public void setVolumeBoostEnabled(boolean volumeBoostEnabled, boolean save) {
        this.volumeBoostEnabled = volumeBoostEnabled;
        changed(save);
    }

    public float getVolumeBoost() {
        return volumeBoost;
    }

    public void setVolumeBoost(float volumeBoost, boolean save) {
        this.volumeBoost = volumeBoost;
        changed(save);
    }

    public boolean isBalanceEnabled() {
        return balanceEnabled;
    }

    public void setBalanceEnabled(boolean balanceEnabled, boolean save) {
        this.balanceEnabled = balanceEnabled;
        if (save) {
            save();
        }
    }

    public float getLeftVolume() {
        return leftVolume;
    }

    public void setLeftVolume(float leftVolume) {
        this.leftVolume = leftVolume;
        save();
    }

    public float getRightVolume() {
        return rightVolume;
    }

    public void setRightVolume(float rightVolume) {
        this.rightVolume = rightVolume;
        save();
    }

    /**
     * The share of the player's volume for the left or the right channel: the balance knob's
     * value while the balance is on, otherwise full. The player reads it each time it sets its
     * volume.
     */
    public float getChannelVolume(boolean left) {
        if (!balanceEnabled) {
            return 1f;
        }
        return left ? leftVolume : rightVolume;
    }

    /**
     * The sound effect in use; none while the equalizer is off or after any value was changed by
     * hand.
     */
    public SoundEffect getCurrentEffect() {
        return enabled ? SoundEffect.find(effectId) : SoundEffect.NONE;
    }

    /**
     * Switches the equalizer on with the effect's preset, bass boost, virtualizer and reverb.
     */
    public void useEffect(int effectId, boolean save) {
        SoundEffect effect = SoundEffect.find(effectId);
        selectPreset(effect.presetIndex);
        bass = effect.bass;
        virtualizer = effect.virtualizer;
        reverb = effect.reverb;
        enabled = true;
        this.effectId = effect.getId();
        changed(save);
        post(new EqualizerState.StateChange(true, true, true, true));
    }

    int getPresetCount() {
        return presets.size();
    }

    EqualizerPreset getPreset(int index) {
        return presets.get(index);
    }

    /**
     * Whether a preset already has this name (as shown in the given context's language).
     */
    boolean hasPreset(Context context, String name) {
        for (EqualizerPreset preset : presets) {
            if (preset.getName(context).equals(name)) {
                return true;
            }
        }
        return false;
    }

    void usePreset(int index) {
        selectPreset(index);
        effectId = SoundEffect.NONE.getId();
        save();
        post(new EqualizerState.StateChange(true, false, false, true));
    }

    /**
     * Keeps the levels playing now as a new preset of the user's, and chooses it.
     */
    void savePreset(String name) {
        EqualizerPreset preset = new EqualizerPreset(name, equalizer.getBands().toArray());
        presets.add(preset);
        state.set(presets.size() - 1, preset);
        saveUserPresets();
        save();
        post(new EqualizerState.StateChange(true, false, false, false));
    }

    void renamePreset(int index, String name) {
        presets.get(index).setName(name);
        saveUserPresets();
        if (index == state.getPresetIndex()) {
            post(new EqualizerState.StateChange(true, false, false, false));
        }
    }

    /**
     * Deletes a preset of the user's. When it was chosen, its levels play on as the custom sound.
     */
    void deletePreset(int index) {
        presets.remove(index);
        saveUserPresets();
        int current = state.getPresetIndex();
        if (index == current) {
            EqualizerPreset custom = presets.get(0);
            custom.setLevels(equalizer.getBands().toArray());
            state.set(0, custom);
        } else if (index < current) {
            state.set(current - 1, state.getPreset());
        }
        save();
        if (index <= current) {
            post(new EqualizerState.StateChange(true, false, false, false));
        }
    }

    /**
     * Back to the sound of a fresh start: the flat preset, no bass boost, virtualizer, reverb,
     * volume boost or balance. Whether the equalizer is on stays as it is.
     */
    void reset() {
        selectPreset(1);
        bass = 0f;
        virtualizer = 0f;
        reverb = PresetReverb.PRESET_NONE;
        volumeBoostEnabled = false;
        volumeBoost = 0f;
        balanceEnabled = false;
        leftVolume = 1f;
        rightVolume = 1f;
        effectId = SoundEffect.NONE.getId();
        changed(true);
        post(new EqualizerState.StateChange(true, false, true, true));
    }

    /**
     * A band dragged by the user (EqualizerState.setBandValue): the levels become the custom
     * sound.
     */
    void setBandLevel(int index, float level) {
        boolean presetChanged = state.getPresetIndex() != 0;
        equalizer.setLevel(index, level);
        EqualizerPreset custom = presets.get(0);
        custom.setLevels(equalizer.getBands().toArray());
        state.set(0, custom);
        effectId = SoundEffect.NONE.getId();
        save();
        if (presetChanged) {
            post(new EqualizerState.StateChange(true, false, false, false));
        }
    }

    /**
     * The band type changed (BandEqualizer.toggleBandMode): the chosen preset is laid on the new
     * bands, which need their own effect.
     */
    void onBandModeChanged() {
        equalizer.setLevels(state.getPreset().getLevels(equalizer.getBandCount()));
        applyEffects();
    }

    /**
     * The player may have a new audio session once it plays again (after its MediaPlayer was
     * released); the effects follow it there.
     */
    @Override
    public void onPlayStateChanged(boolean playing) {
        if (playing) {
            applyEffects();
        }
    }

    private void selectPreset(int index) {
        state.set(index, presets.get(index));
        equalizer.setLevels(state.getPreset().getLevels(equalizer.getBandCount()));
    }

    private void changed(boolean save) {
        if (save) {
            save();
        }
        applyEffects();
    }

    /**
     * Tells the screens: the equalizer's through ConfigManager, the effect list (ActivityEffectGroup)
     * through the player's listeners, with whether the effects play.
     */
    private void post(EqualizerState.StateChange change) {
        ConfigManager.getInstance().post(change);
        AudioController.getInstance().notifyListenersObject(new EventData(enabled));
    }

    private void save() {
        Map<String, Object> values = new HashMap<>();
        values.put("enabled", enabled);
        values.put("bass", bass);
        values.put("virtualizer", virtualizer);
        values.put("reverb", reverb);
        values.put("volume_boost_enabled", volumeBoostEnabled);
        values.put("volume_boost", volumeBoost);
        values.put("balance_enabled", balanceEnabled);
        values.put("left_volume", leftVolume);
        values.put("right_volume", rightVolume);
        values.put("effect_id", effectId);
        values.put("preset_index", state.getPresetIndex());
        values.put("custom_levels", EqualizerSettings.joinLevels(presets.get(0).getLevels()));
        settings.putAll(values);
    }

    private void saveUserPresets() {
        settings.putUserPresets(presets.subList(1 + EqualizerPreset.BUILT_IN.length, presets.size()));
    }

    /**
     * Puts the effects on the player's session and sets them from the values. Nothing is opened
     * while no effect is wanted.
     */
    private void applyEffects() {
        if (!enabled && !volumeBoostEnabled && sessionId == NO_SESSION) {
            return;
        }
        final int session = AudioController.getInstance().getAudioSessionId();
        if (session != sessionId) {
            release();
            sessionId = session;
        }
        equalizer.attach(session, enabled);
        if (enabled && bassBoost == null) {
            bassBoost = open(() -> new BassBoost(PRIORITY, session));
        }
        if (enabled && virtualizerEffect == null) {
            virtualizerEffect = open(() -> new Virtualizer(PRIORITY, session));
        }
        if (enabled && presetReverb == null) {
            presetReverb = open(() -> new PresetReverb(PRIORITY, session));
        }
        if (volumeBoostEnabled && loudnessEnhancer == null) {
            loudnessEnhancer = open(() -> new LoudnessEnhancer(session));
        }
        try {
            if (bassBoost != null) {
                bassBoost.setStrength((short) (bass * MAX_STRENGTH));
                bassBoost.setEnabled(enabled);
            }
            if (virtualizerEffect != null) {
                virtualizerEffect.setStrength((short) (virtualizer * MAX_STRENGTH));
                virtualizerEffect.setEnabled(enabled);
            }
            if (presetReverb != null) {
                presetReverb.setPreset((short) reverb);
                presetReverb.setEnabled(enabled && reverb != PresetReverb.PRESET_NONE);
            }
            if (loudnessEnhancer != null) {
                loudnessEnhancer.setTargetGain((int) (volumeBoost * MAX_BOOST));
                loudnessEnhancer.setEnabled(volumeBoostEnabled);
            }
        } catch (RuntimeException e) {
            // An effect that another app has taken control of refuses changes until it gets
            // control back; the next change tries again.
        }
    }

    private void release() {
        equalizer.release();
        for (AudioEffect effect : new AudioEffect[]{bassBoost, virtualizerEffect, presetReverb, loudnessEnhancer}) {
            if (effect != null) {
                effect.release();
            }
        }
        bassBoost = null;
        virtualizerEffect = null;
        presetReverb = null;
        loudnessEnhancer = null;
    }

    /**
     * A device without the effect plays without it.
     */
    private static <T extends AudioEffect> T open(Opener<T> opener) {
        try {
            return opener.open();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private interface Opener<T extends AudioEffect> {
        T open();
    }
}

/*
 * Binds the ten-band equalizer switch on a settings screen. When the feature flag allows it, the
 * switch starts from the equalizer's current band mode and each change flips that mode; otherwise
 * the row and its divider stay hidden.
 */
package app.ui.preference;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import media.adfree.music.mp3player.R;

import equalizer.EqualizerManager;

import app.feature.FeatureFlags;

public class EqualizerPreferenceController extends PreferenceController implements PreferenceItemView.OnPreferenceChangedListener {
    public EqualizerPreferenceController(BaseActivity activity) {
        super(activity);

        PreferenceItemView tenBandsPref = activity.findViewById(R.id.preference_use_ten_bands);
        // The ten-band row and its divider appear only when the ten-band equalizer is supported;
        // otherwise both are hidden.
        if (FeatureFlags.isSupported(FeatureFlags.TEN_BAND_EQUALIZER)) {
            // Band mode 1 is read as ten bands, so the switch starts checked only in that mode.
            boolean use10Bands = EqualizerManager.getInstance().getEqualizer().getSettings().getBandMode() == 1;
            tenBandsPref.setDefaultValue(use10Bands);
            tenBandsPref.setOnPreferenceChangedListener(this);
        } else {
            tenBandsPref.setVisibility(View.GONE);
            activity.findViewById(R.id.preference_use_ten_bands_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean isChecked) {
        if (view.getId() == R.id.preference_use_ten_bands) {
            // Flips the mode rather than setting it from isChecked, so it relies on the switch
            // having been seeded from getBandMode in the constructor.
            EqualizerManager.getInstance().getEqualizer().toggleBandMode();
        }
    }
}

/*
 * Connects two scan switches to the rest of the app without storing anything itself: each change
 * is wrapped in an event object and handed to AudioController's listeners.
 */
package app.ui.preference;

import app.artwork.EnabledState;
import app.artwork.FlagEvent;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import media.adfree.music.mp3player.R;

import app.audio.AudioController;

public class ScanPreferenceController extends PreferenceController implements PreferenceItemView.OnPreferenceChangedListener {
    public ScanPreferenceController(BaseActivity activity) {
        super(activity);

        PreferenceItemView hiddenFoldersPref = activity.findViewById(R.id.preference_show_hidden_folders);
        hiddenFoldersPref.setOnPreferenceChangedListener(this);

        PreferenceItemView showDirectoryPref = activity.findViewById(R.id.preference_show_directory);
        showDirectoryPref.setOnPreferenceChangedListener(this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean isChecked) {
        if (view.getId() == R.id.preference_show_hidden_folders) {
            // Hidden-folder changes travel as EnabledState and show-directory changes as
            // FlagEvent, so listeners tell them apart by type rather than by view id.
            AudioController.getInstance().notifyListenersObject(new EnabledState(isChecked));
        } else if (view.getId() == R.id.preference_show_directory) {
            AudioController.getInstance().notifyListenersObject(new FlagEvent(isChecked));
        }
    }
}

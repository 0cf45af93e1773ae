/*
 * Keeps a view's background in step with the playing track when the auto-skin preference is on;
 * otherwise it shows the current theme's background. bindView reads the preference only once per
 * bind, and updateMusic then skips any call made while disabled, before a view is bound, or for
 * the same track.
 */
package app.dialog;

import android.view.View;

import com.prisario.music.entity.Music;

import app.audio.AudioController;
import app.image.ImageLoader;
import app.music.MusicPreferences;
import theme.ThemeManager;
import util.MusicCompare;
import util.ViewUtils;

public class MusicViewUpdater {
    protected View view;
    protected Music music;
    protected boolean enabled;

    public void bindView(View view) {
        boolean isAutoSkin = MusicPreferences.getInstance().isAutoSkin();
        this.enabled = isAutoSkin;
        this.view = view;
        // A new view has no artwork yet, so the current track is loaded into it even if unchanged.
        this.music = null;
        if (isAutoSkin) {
            updateMusic(AudioController.getInstance().getCurrentMusic());
        } else {
            ViewUtils.setBackground(view, ThemeManager.getInstance().getCurrentTheme().getBackgroundDrawable());
        }
    }

    public void updateMusic(Music music) {
        // MusicCompare decides sameness; a null stored track, as after bindView, lets the first
        // track through.
        if (this.enabled && this.view != null && !MusicCompare.isSame(this.music, music)) {
            this.music = music;
            ImageLoader.loadBlurredBackground(this.view, music, ThemeManager.getInstance().getCurrentTheme().getBackgroundDrawable());
        }
    }
}

/*
 * Runs the lyrics rows of a settings screen. On each start it asks for a permission through
 * PermissionUtil and enables RennoVioManager if the permission is granted. On each resume it
 * reloads the RennoVio row and sets the status-bar row's tip from StatusBarLyricsManager's config.
 * A click on the status-bar row opens that row's own screen.
 */
package app.ui.preference;

import android.view.View;

import com.prisario.music.activity.ActivityStatusBarLyrics;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceRennoVioItemView;
import com.prisario.music.view.PreferenceItemView;

import app.rennovio.RennoVioManager;

import app.statusbar.StatusBarLyricsConfig;
import app.statusbar.StatusBarLyricsManager;

import media.adfree.music.mp3player.R;

import app.permission.PermissionUtil;

public class StatusBarLyricsPreferenceController extends PreferenceController implements View.OnClickListener {
    private final PreferenceRennoVioItemView rennoVioPref;
    private final PreferenceItemView statusBarLyricsPref;

    public StatusBarLyricsPreferenceController(BaseActivity activity) {
        super(activity);
        rennoVioPref = activity.findViewById(R.id.preference_show_desk_lrc);
        statusBarLyricsPref = activity.findViewById(R.id.preference_status_bar_lyrics);
        statusBarLyricsPref.setOnClickListener(this);
    }

    /**
     * Static, so the callback holds no reference to this controller; a refusal changes nothing.
     */
    private static void onOverlayPermissionResult(boolean allow) {
        if (allow) {
            RennoVioManager.getInstance().setEnabled(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        PermissionUtil.requestPermission(activity, 20, StatusBarLyricsPreferenceController::onOverlayPermissionResult);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so changes made while another screen was in front show up on
        // return.
        rennoVioPref.reload();
        StatusBarLyricsConfig config = StatusBarLyricsManager.getInstance().getConfig();
        statusBarLyricsPref.setTips(config.isEnabled() ?
                R.string.sbar_lyric_opened : R.string.sbar_lyric_closed);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_status_bar_lyrics) {
            ActivityStatusBarLyrics.start(activity);
        }
    }
}

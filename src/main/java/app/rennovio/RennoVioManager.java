/*
 * Keeps one shared instance that shows or dismisses a RennoVioWindow from two flags: enabled, read
 * from MusicPreferences at creation, and inForeground. It tells registered listeners of visibility
 * and lock changes. setEnabled and setLocked both store the new value in MusicPreferences and,
 * when MusicPlayService is running, send it an update action.
 */
package app.rennovio;

import android.content.res.Configuration;

import com.prisario.music.model.lrc.desk.RennoVioWindow;
import com.prisario.music.service.MusicPlayService;

import java.util.ArrayList;
import java.util.List;

import app.music.MusicPreferences;
import overlay.OverlayManager;
import util.AppHolder;

public class RennoVioManager {

    public interface Listener {
        void onLockChanged(boolean locked);

        void onVisibilityChanged(boolean visible);
    }

    private final List<Listener> listeners = new ArrayList<>();
    private final RennoVioWindow lrcWindow = new RennoVioWindow();
    private boolean enabled;
    private boolean inForeground;
    private static RennoVioManager instance;

    private RennoVioManager() {
        enabled = MusicPreferences.getInstance().isShowDesktopLyrics();
    }

    /**
     * The window shows only when both flags are true; the isShowing checks keep it from being
     * shown twice or dismissed while hidden.
     */
    private void updateLrcWindow() {
        boolean show = enabled && inForeground;
        if (show) {
            if (!lrcWindow.isShowing()) {
                lrcWindow.show(AppHolder.getInstance().getContext());
            }
        } else if (lrcWindow.isShowing()) {
            lrcWindow.dismiss();
        }
    }

    public static RennoVioManager getInstance() {
        if (instance == null) {
            synchronized (RennoVioManager.class) {
                if (instance == null) {
                    instance = new RennoVioManager();
                }
            }
        }
        return instance;
    }

    private void notifyLockChanged(boolean locked) {
        for (Listener listener : listeners) {
            // Null entries in the list are skipped rather than called.
            if (listener != null) {
                listener.onLockChanged(locked);
            }
        }
    }

    private void notifyVisibilityChanged(boolean visible) {
        for (Listener listener : listeners) {
            if (listener != null) {
                listener.onVisibilityChanged(visible);
            }
        }
    }

    public void addListener(Listener listener) {
        // A listener already present is not added again, so each is notified once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        // The window gets the configuration only while showing; the overlay manager always does.
        if (lrcWindow.isShowing()) {
            lrcWindow.onConfigurationChanged(configuration);
        }
        OverlayManager.getInstance().onConfigurationChanged(configuration);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateLrcWindow();
        // Listeners receive the enabled value even when the window stays hidden because the app is
        // not in the foreground.
        notifyVisibilityChanged(enabled);
        MusicPreferences.getInstance().setDesktopLyrics(enabled);
        if (MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(AppHolder.getInstance().getContext(), "ACTION_UPDATE_NOTIFICATION");
        }

    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
        updateLrcWindow();
    }

    public void setLocked(boolean locked) {
        // The lock reaches the window only while it shows, and locking also hides its settings;
        // the preference is stored either way.
        if (lrcWindow.isShowing()) {
            lrcWindow.setLocked(locked, true);
            if (locked) {
                lrcWindow.setSettingsVisible(false);
            }
        }
        notifyLockChanged(locked);
        MusicPreferences.getInstance().setRennoVioLock(locked);
        if (MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(AppHolder.getInstance().getContext(), "ACTION_UPDATE_NOTIFICATION");
        }
    }

    public void toggleLocked() {
        // Toggles the stored lock preference, not the window's state, so it works while the window
        // is hidden.
        setLocked(!MusicPreferences.getInstance().isRennoVioLock());
    }
}

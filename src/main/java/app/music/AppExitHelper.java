package app.music;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.audio.AudioController;
import media.adfree.music.mp3player.R;

/**
 * Quitting the app from the drawer or the lock screen: stops playback, runs the caller's last
 * task and closes the screens. The screens also report here when they are shown (attach,
 * onMainShown, onPageSwitched) and route some actions through checkAndRun; this ad-free edition
 * shows no prompt at those points, so the reports change nothing and the actions run at once.
 */
public final class AppExitHelper {

    private AppExitHelper() {
    }

    /**
     * Asks the user first, then exits.
     */
    public static void showExitDialog(final Activity activity, final Runnable onExit) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.exit_app_message, activity.getString(R.string.app_name)))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> exit(activity, onExit))
                .show();
    }

    /**
     * Stops and releases the player (the playback service then ends), runs onExit, and finishes
     * every screen of the app's task.
     */
    public static void exit(Activity activity, Runnable onExit) {
        AudioController.getInstance().stopPlayback(true);
        onExit.run();
        activity.finishAffinity();
    }

    /**
     * Runs the task now, unless the screen that asked is already closing.
     */
    public static void checkAndRun(Activity activity, boolean prompt, Runnable task) {
        if (!activity.isFinishing()) {
            task.run();
        }
    }

    /**
     * A screen was opened afresh (not recreated).
     */
    public static void attach(Activity activity, boolean withControls) {
    }

    /**
     * A page of the main screen became visible and resumed.
     */
    public static void onMainShown(Activity activity) {
    }

    /**
     * The drawer switched the main screen to another page.
     */
    public static void onPageSwitched(Activity activity, boolean switched) {
    }
}

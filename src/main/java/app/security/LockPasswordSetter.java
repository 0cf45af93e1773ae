package app.security;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.music.MusicPreferences;
import media.adfree.music.mp3player.R;

/**
 * The lock screen's clock: lets its window show over the keyguard and, while the screen is
 * visible, tells the LockListener the date and time on every minute, clock or time-zone change.
 * launch opens the lock-screen settings (clock format, turning the lock screen off).
 */
public class LockPasswordSetter {

    /**
     * The stored time formats; any value but FORMAT_12_HOUR shows the 24-hour clock.
     */
    private static final int FORMAT_12_HOUR = 1;
    private static final int FORMAT_24_HOUR = 2;

    private final Activity activity;
    private final SimpleDateFormat timeFormat;
    private final SimpleDateFormat dateFormat;
    private LockListener listener;
    private boolean registered;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public LockPasswordSetter(Activity activity, int timeFormat) {
        this.activity = activity;
        Locale locale = Locale.getDefault();
        this.timeFormat = new SimpleDateFormat(timeFormat == FORMAT_12_HOUR ? "h:mm" : "HH:mm", locale);
        this.dateFormat = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "EEEEMMMMd"), locale);
    }

    public void setListener(LockListener listener) {
        this.listener = listener;
    }

    /**
     * Lets the screen show over the keyguard; called before its content is built.
     */
    @SuppressWarnings("deprecation")
    public void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    /**
     * Tells the listener the date and time now.
     */
    public void refresh() {
        if (listener != null) {
            Date now = new Date();
            listener.setDateTime(dateFormat.format(now), timeFormat.format(now));
        }
    }

    /**
     * Shows the time now and follows the clock until pause.
     */
    public void resume() {
        if (!registered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            activity.registerReceiver(timeReceiver, filter);
            registered = true;
        }
        refresh();
    }

    public void pause() {
        if (registered) {
            activity.unregisterReceiver(timeReceiver);
            registered = false;
        }
    }

    public void release() {
        pause();
        listener = null;
    }

    /**
     * The lock-screen settings: picking a clock format stores it and shows the screen again with
     * it; turning the lock screen off stores that and closes the screen.
     */
    public static void launch(final Activity activity) {
        final MusicPreferences prefs = MusicPreferences.getInstance();
        String[] formats = {activity.getString(R.string.lock_time_12_hour), activity.getString(R.string.lock_time_24_hour)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.lock_dialog_title)
                .setSingleChoiceItems(formats, prefs.getLockTimeFormat() == FORMAT_12_HOUR ? 0 : 1, (dialog, which) -> {
                    dialog.dismiss();
                    prefs.setLockTimeFormat(which == 0 ? FORMAT_12_HOUR : FORMAT_24_HOUR);
                    activity.recreate();
                })
                .setPositiveButton(R.string.lock_screen_turn_off, (dialog, which) -> {
                    prefs.setLockScreen(false);
                    activity.finish();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

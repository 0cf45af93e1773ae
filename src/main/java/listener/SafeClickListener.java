package listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks coming too soon after the last one it passed on.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL_MS = 500;

    // Starts one interval back, so the first click always passes even right after boot.
    private long lastClickTime = -MIN_CLICK_INTERVAL_MS;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }

    protected abstract void onSafeClick(View view);
}

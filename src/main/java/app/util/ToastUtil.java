package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts. Safe to call from any thread: off the main thread the toast is posted to the main
 * looper.
 */
public final class ToastUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        post(context, context.getString(resId), duration);
    }

    public static void show(Context context, CharSequence text) {
        post(context, text, Toast.LENGTH_SHORT);
    }

    private static void post(Context context, CharSequence text, int duration) {
        // The application context, so a toast posted late does not hold a finished activity.
        Context appContext = context.getApplicationContext();
        Runnable task = () -> Toast.makeText(appContext, text, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN_HANDLER.post(task);
        }
    }
}

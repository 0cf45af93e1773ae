package overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.LinkedHashMap;
import java.util.Map;

// Adds, moves and removes the views shown over other apps, keeping each one on the screen.
public class OverlayManager {

    private static OverlayManager instance;

    /** The overlays shown now, with the layout each was given. */
    private final Map<View, WindowManager.LayoutParams> views = new LinkedHashMap<>();

    private OverlayManager() {
    }

    public static synchronized OverlayManager getInstance() {
        if (instance == null) {
            instance = new OverlayManager();
        }
        return instance;
    }

    /**
     * Layout for a full-width overlay of the view's own height, at y pixels from the top. It does
     * not take the keyboard or the back key, so the app below keeps them.
     */
    public static WindowManager.LayoutParams createParams(int y) {
        @SuppressWarnings("deprecation")
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        params.y = y;
        return params;
    }

    public void addView(View view, WindowManager.LayoutParams params) {
        windowManager(view).addView(view, params);
        views.put(view, params);
    }

    /**
     * Applies changed params (flags, y) to a shown overlay; y is kept between the top of the
     * screen and the view's height above its bottom.
     */
    public void updateView(View view, WindowManager.LayoutParams params) {
        if (!views.containsKey(view)) return;
        int bottom = view.getResources().getDisplayMetrics().heightPixels - view.getHeight();
        params.y = Math.max(0, Math.min(params.y, bottom));
        views.put(view, params);
        windowManager(view).updateViewLayout(view, params);
    }

    public void removeView(View view) {
        if (views.remove(view) != null) {
            windowManager(view).removeView(view);
        }
    }

    /**
     * After a rotation the screen is shorter or taller: the overlays are moved back onto it.
     */
    public void onConfigurationChanged(Configuration configuration) {
        for (Map.Entry<View, WindowManager.LayoutParams> entry : views.entrySet()) {
            updateView(entry.getKey(), entry.getValue());
        }
    }

    private static WindowManager windowManager(View view) {
        return (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
    }
}

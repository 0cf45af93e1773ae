package helper;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SelectBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.popup.EqualizerEnablePopup;
import equalizer.EqualizerManager;
import theme.ThemeManager;

/**
 * Keeps touches off the equalizer's controls while the equalizer is off: a gesture that starts on
 * one of the added views is swallowed whole, and a hint drops under the equalizer's on/off box
 * (EqualizerEnablePopup) instead.
 */
public class EqualizerTouchHelper {
    private final BaseActivity activity;
    private final List<View> views = new ArrayList<>();
    private final Rect rect = new Rect();
    private SelectBox selectBox;
    private boolean blocking;

    public EqualizerTouchHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The on/off box the hint points at.
     */
    public void setSelectBox(SelectBox selectBox) {
        this.selectBox = selectBox;
    }

    public void addViews(View... views) {
        Collections.addAll(this.views, views);
    }

    /**
     * Called with each touch event before the screen dispatches it; true when the event is
     * swallowed.
     */
    public boolean onDispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            blocking = !EqualizerManager.getInstance().isEnabled() && isOnViews(ev);
            if (blocking) {
                new EqualizerEnablePopup(activity, ThemeManager.getInstance().getCurrentTheme().getColor()).show(selectBox);
            }
            return blocking;
        }
        boolean consumed = blocking;
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            blocking = false;
        }
        return consumed;
    }

    /**
     * Whether the touch lands on the visible part of one of the views (the activity gets events in
     * window coordinates, as getGlobalVisibleRect gives them).
     */
    private boolean isOnViews(MotionEvent ev) {
        for (View view : views) {
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
        }
        return false;
    }
}

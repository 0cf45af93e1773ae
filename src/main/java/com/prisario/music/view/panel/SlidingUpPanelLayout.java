/*
 * Child 0 is the content and child 1 is the panel, which moves only by changing its top. A
 * ViewDragHelper drives both finger drags and programmatic slides. The touch overrides feed it
 * events, computeScroll advances its settling each frame, and DragCallback turns each new panel
 * top into slideOffset and the listener calls. The state becomes DRAGGING while the helper is
 * active. When the helper goes idle, the state becomes EXPANDED or COLLAPSED depending on whether
 * slideOffset has passed one half. onLayout reads slideOffset, so a layout pass keeps the panel
 * where the state or the current drag puts it.
 */
package com.prisario.music.view.panel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

import media.adfree.music.mp3player.R;

/**
 * A layout of two children: the main content, and a panel under it at the bottom. Collapsed, only
 * the top panelHeight of the panel shows (the content ends above it); dragging or flinging the
 * panel up expands it to its full height over the content, and back down collapses it. A gone
 * panel leaves the whole layout to the content.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        COLLAPSED, EXPANDED, DRAGGING
    }

    public interface PanelSlideListener {
        /**
         * @param slideOffset 0 collapsed .. 1 expanded
         */
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * Converted to pixels with the screen density; at density 3 this is 1200 px/s. ViewDragHelper
     * reports slower releases as velocity 0.
     */
    private static final float MIN_FLING_VELOCITY = 400; // dp per second

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private int panelHeight;
    private PanelState state = PanelState.COLLAPSED;
    /**
     * Holds the last offset from a drag or settle; onLayout snaps it to 0 or 1 whenever the state
     * is not DRAGGING.
     */
    private float slideOffset;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
        // The default is 68 dp turned into pixels, for example 136 px at density 2.
        panelHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_panelHeight,
                (int) (68 * getResources().getDisplayMetrics().density));
        a.recycle();
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        dragHelper.setMinVelocity(MIN_FLING_VELOCITY * getResources().getDisplayMetrics().density);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public PanelState getPanelState() {
        return state;
    }

    /**
     * Slides the panel to COLLAPSED or EXPANDED (animated once laid out); DRAGGING is ignored.
     */
    public void setPanelState(PanelState newState) {
        // Asking for the current state does nothing, so listeners are not told of a change that
        // did not happen.
        if (newState == PanelState.DRAGGING || newState == state) return;
        View panel = getPanel();
        // Before the first layout there is nothing to animate. The offset and state are set at
        // once, and the coming layout places the panel.
        if (panel == null || !isLaidOut()) {
            slideOffset = newState == PanelState.EXPANDED ? 1f : 0f;
            setState(newState);
            requestLayout();
            return;
        }
        // A false result means the panel is already at the target top, so the final state is set
        // directly. Otherwise the state stays DRAGGING until the helper reports idle.
        if (dragHelper.smoothSlideViewTo(panel, panel.getLeft(), topFor(newState == PanelState.EXPANDED ? 1f : 0f))) {
            setState(PanelState.DRAGGING);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            setState(newState);
        }
    }

    private View getPanel() {
        // Any children after index 1 are measured and laid out like the content, but they never
        // slide.
        View panel = getChildCount() > 1 ? getChildAt(1) : null;
        return panel != null && panel.getVisibility() != GONE ? panel : null;
    }

    private int slideRange() {
        View panel = getPanel();
        // For example, a panel 1000 px tall with panelHeight 136 can slide 864 px. A panel no
        // taller than panelHeight gets 0 and cannot move.
        return panel == null ? 0 : Math.max(panel.getMeasuredHeight() - panelHeight, 0);
    }

    /**
     * Offset 0 gives the collapsed top and offset 1 gives collapsedTop minus the slide range. With
     * height 1000, no bottom padding, panelHeight 136 and a 1000 px panel, these are 864 and 0,
     * and offset 0.5 gives 432.
     */
    private int topFor(float offset) {
        int collapsedTop = getHeight() - getPaddingBottom() - panelHeight;
        return (int) (collapsedTop - offset * slideRange());
    }

    private void setState(PanelState newState) {
        if (newState == state) return;
        PanelState previous = state;
        state = newState;
        // The list is copied so that a listener may add listeners during the callback without
        // breaking the loop. The panel passed may be null when it is gone.
        for (PanelSlideListener l : new ArrayList<>(listeners)) {
            l.onPanelStateChanged(getPanel(), previous, newState);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        View panel = getPanel();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int childHeight = innerHeight;
            LayoutParams lp = child.getLayoutParams();
            if (child == panel) {
                // A fixed panel height is used as given. MATCH_PARENT and WRAP_CONTENT start from
                // the full inner height.
                if (lp.height >= 0) childHeight = lp.height;
            } else if (panel != null) {
                // The content ends panelHeight above the bottom only while a panel is shown. A
                // gone panel leaves it the whole inner height.
                childHeight -= panelHeight;
            }
            // A WRAP_CONTENT panel may be shorter than the layout (AT_MOST); every other child
            // gets an exact height.
            int heightSpec = child == panel && lp.height == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), heightSpec);
        }
        // Takes the spec sizes whatever their modes, so the layout always fills what its parent
        // offers.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View panel = getPanel();
        // During a drag or settle the live offset is kept, so a layout pass in mid-motion does not
        // make the panel jump to an end.
        if (state != PanelState.DRAGGING) {
            slideOffset = state == PanelState.EXPANDED ? 1f : 0f;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int top = child == panel ? topFor(slideOffset) : getPaddingTop();
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getPanel() == null || !isEnabled()) {
            dragHelper.cancel();
            return false;
        }
        int action = ev.getActionMasked();
        // An up or cancel ends the gesture, and the helper is reset so the next gesture starts
        // fresh.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getPanel() == null || !isEnabled()) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        // Claims every event so that the helper keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame moves the settling panel one step. The next frame is requested only while it
        // is still moving.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be dragged; touches that start on the content are not captured.
            return child == getPanel();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A range of 0 keeps ViewDragHelper from capturing vertical drags, so a panel that
            // cannot slide stays put.
            return slideRange();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // topFor(1f) is the smaller top, so the panel stops between fully expanded and
            // collapsed.
            return Math.max(topFor(1f), Math.min(top, topFor(0f)));
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState == ViewDragHelper.STATE_IDLE) {
                // Reached when a drag or settle ends; the panel's final offset picks the resting
                // state.
                setState(slideOffset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED);
            } else {
                setState(PanelState.DRAGGING);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int range = slideRange();
            // This inverts topFor. With collapsed top 864 and range 864, top 432 gives 0.5, and a
            // zero range gives 0.
            slideOffset = range == 0 ? 0f : (float) (topFor(0f) - top) / range;
            for (PanelSlideListener l : new ArrayList<>(listeners)) {
                l.onPanelSlide(changedView, slideOffset);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean expand;
            // A negative velocity means an upward fling, which expands the panel; a downward fling
            // collapses it.
            if (yvel < 0) {
                expand = true;
            } else if (yvel > 0) {
                expand = false;
            } else {
                // Releases without a reported fling settle to whichever end is nearer.
                expand = slideOffset >= 0.5f;
            }
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), topFor(expand ? 1f : 0f));
            invalidate();
        }
    }
}

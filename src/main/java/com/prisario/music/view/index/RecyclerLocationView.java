/*
 * Shows a scroll-to-row button over one attached RecyclerView and hides it again. Vertical
 * scrolling recomputes the button's visibility from the adapter position set by setPosition, the
 * allowShown flag and the rows the LinearLayoutManager shows. An idle scroll state starts a
 * delayed hide, and a tap scrolls to the row and hides the button. Neither setPosition nor
 * setAllowShown(true) shows the button by itself; only the next vertical scroll does.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import media.adfree.music.mp3player.R;

/**
 * The "jump to the playing song" button over a list. While the list scrolls it appears if the
 * playing row (see {@link #setPosition}) is off screen, and it hides two seconds after the list
 * stops. A tap scrolls the playing row to the top.
 */
public class RecyclerLocationView extends AppCompatImageView implements View.OnClickListener {

    private static final long HIDE_DELAY = 2000L;

    private RecyclerView recyclerView;
    private int position = -1;
    private boolean allowShown;

    /**
     * Kept as one instance so that removeCallbacks can cancel the exact runnable that postDelayed
     * queued.
     */
    private final Runnable hideTask = this::hide;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Each state change drops the pending hide, so the button stays while the list is
            // dragged or settling. The two-second countdown restarts only when the list goes idle.
            removeCallbacks(hideTask);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                postDelayed(hideTask, HIDE_DELAY);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Horizontal-only scrolls leave the visibility as it is.
            if (dy != 0) updateVisibility();
        }
    };

    public RecyclerLocationView(Context context) {
        this(context, null);
    }

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A drawable given in XML is kept; the built-in icon is used only when none is set.
        if (getDrawable() == null) setImageResource(R.drawable.ic_recycler_location);
        setVisibility(GONE);
        setOnClickListener(this);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Returns early for the list already attached, so the same scroll listener is never added
        // twice.
        if (this.recyclerView == recyclerView) return;
        // Switching lists first removes the listener from the old list, which also hides the
        // button.
        if (this.recyclerView != null) detachFromRecyclerView(this.recyclerView);
        this.recyclerView = recyclerView;
        if (recyclerView != null) recyclerView.addOnScrollListener(scrollListener);
    }

    public void detachFromRecyclerView(RecyclerView recyclerView) {
        // A list other than the attached one is left alone, but the button is still hidden.
        if (recyclerView != null && this.recyclerView == recyclerView) {
            recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView = null;
        }
        hide();
    }

    /**
     * @param position adapter position of the playing row; negative for none
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        if (!allowShown) hide();
    }

    private void hide() {
        removeCallbacks(hideTask);
        setVisibility(GONE);
    }

    private void updateVisibility() {
        boolean show = false;
        // The button shows only with a LinearLayoutManager, because only that manager can report
        // which rows are visible.
        if (allowShown && position >= 0 && recyclerView != null
                && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // For example, with rows 10 to 20 visible, position 25 shows the button and position
            // 15 hides it.
            show = position < layoutManager.findFirstVisibleItemPosition()
                    || position > layoutManager.findLastVisibleItemPosition();
        }
        setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (recyclerView != null && position >= 0) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
        hide();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a queued hide, so it cannot run after the view leaves the window.
        removeCallbacks(hideTask);
        super.onDetachedFromWindow();
    }
}

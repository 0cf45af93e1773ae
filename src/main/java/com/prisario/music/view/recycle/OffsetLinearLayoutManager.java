package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical LinearLayoutManager whose {@link #computeVerticalScrollOffset} is the real distance in
 * pixels scrolled from the top, also for rows of different heights. It remembers the height of
 * every row it has laid out; a row never seen counts with the height of the first visible row.
 */
public class OffsetLinearLayoutManager extends LinearLayoutManager {

    private final SparseIntArray heights = new SparseIntArray();

    public OffsetLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    private void recordHeights() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            heights.put(getPosition(child), getDecoratedMeasuredHeight(child));
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        recordHeights();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        recordHeights();
        return scrolled;
    }

    /**
     * @param state not used; may be null
     */
    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        int firstPosition = findFirstVisibleItemPosition();
        if (firstPosition == RecyclerView.NO_POSITION) return 0;
        View first = findViewByPosition(firstPosition);
        int fallback = getDecoratedMeasuredHeight(first);
        int offset = getPaddingTop() - getDecoratedTop(first);
        for (int i = 0; i < firstPosition; i++) {
            offset += heights.get(i, fallback);
        }
        return offset;
    }
}

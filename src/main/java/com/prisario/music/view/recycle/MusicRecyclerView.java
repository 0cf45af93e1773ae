/*
 * Keeps an optional empty view in step with the row count. A data observer is moved along with the
 * adapter, and each notification that can change the count re-evaluates visibility.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's list view: a RecyclerView that can show an empty view while its adapter has no rows.
 */
public class MusicRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Only full changes, inserts and removals can change the row count, so only those callbacks
     * are handled.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public MusicRecyclerView(Context context) {
        super(context);
    }

    public MusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The view is shown while the adapter is missing or empty and hidden otherwise.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // Applies the current adapter state at once instead of waiting for the next notification.
        updateEmptyView();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter<?> old = getAdapter();
        // The observer leaves the old adapter before the swap, so that adapter's later changes
        // cannot toggle the empty view.
        if (old != null) old.unregisterAdapterDataObserver(emptyObserver);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(emptyObserver);
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Without an empty view, adapter changes are ignored.
        if (emptyView == null) return;
        Adapter<?> adapter = getAdapter();
        emptyView.setVisibility(adapter == null || adapter.getItemCount() == 0 ? VISIBLE : GONE);
    }
}

package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shared view holder types for lists that mix several row kinds in one adapter.
 */
public final class ItemHolders {

    private ItemHolders() {
    }

    /**
     * Common base of a list's row holders, so one adapter can hold rows of different kinds.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}

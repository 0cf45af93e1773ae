package com.prisario.music.view.recycle;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base adapter whose rows all share the {@link ViewHolder} type, so subclasses can hand out
 * holders of their own row kinds.
 */
public abstract class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    /**
     * Base of the row holders of a {@link RecyclerAdapter}.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}

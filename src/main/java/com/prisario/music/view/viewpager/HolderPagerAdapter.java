package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter whose pages are {@link Holder}s. Each page gets its own holder (created by
 * {@link #createHolder(int)} or reused from a removed page) and is bound when it is added; after
 * {@link #notifyDataSetChanged()} only the holders for which {@link #isHolderChanged(Holder)} is
 * true are bound again.
 */
public abstract class HolderPagerAdapter extends PagerAdapter {
    private final List<Holder> holders = new ArrayList<>();
    private final List<Holder> recycled = new ArrayList<>();

    /**
     * The view and data position of one page.
     */
    public static class Holder {
        public final View itemView;
        private int position;

        public Holder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }
    }

    public abstract boolean isHolderChanged(Holder holder);

    public abstract void bindHolder(Holder holder);

    public abstract Holder createHolder(int position);

    /**
     * The holders of the pages currently added to the pager.
     */
    public Iterable<Holder> getHolders() {
        return holders;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Holder holder = recycled.isEmpty() ? createHolder(position) : recycled.remove(recycled.size() - 1);
        holder.position = position;
        container.addView(holder.itemView);
        bindHolder(holder);
        holders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Holder holder = (Holder) object;
        container.removeView(holder.itemView);
        holders.remove(holder);
        recycled.add(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Holder) object).itemView == view;
    }

    @Override
    public int getItemPosition(Object object) {
        Holder holder = (Holder) object;
        if (holder.position >= getCount()) {
            return POSITION_NONE;
        }
        if (isHolderChanged(holder)) {
            bindHolder(holder);
        }
        return POSITION_UNCHANGED;
    }
}

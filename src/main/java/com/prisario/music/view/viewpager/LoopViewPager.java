package com.prisario.music.view.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager whose pages wrap around: with more than one page, a copy of the last page sits
 * before the first and a copy of the first after the last, and settling on a copy jumps silently
 * to the real page. Positions given to and reported by this class are the adapter's own. While
 * disabled, swiping is off (the pages still get their clicks).
 */
public class LoopViewPager extends ViewPager {

    public interface OnLoopPageChangeListener {
        /**
         * @param fromUser true when the user swiped to the page, false when it was set in code
         */
        void onPageSelected(int position, boolean fromUser);

        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    }

    private final List<OnLoopPageChangeListener> listeners = new ArrayList<>();
    private HolderPagerAdapter adapter;
    private LoopAdapter loopAdapter;
    private boolean userScrolling;
    private boolean silentJump;

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (adapter == null) return;
                int real = toReal(position);
                for (OnLoopPageChangeListener l : new ArrayList<>(listeners)) {
                    l.onPageScrolled(real, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (adapter == null || silentJump) return;
                int real = toReal(position);
                for (OnLoopPageChangeListener l : new ArrayList<>(listeners)) {
                    l.onPageSelected(real, userScrolling);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                } else if (state == SCROLL_STATE_IDLE) {
                    userScrolling = false;
                    jumpFromCopy();
                }
                for (OnLoopPageChangeListener l : new ArrayList<>(listeners)) {
                    l.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setAdapter(HolderPagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(loopAdapter.observer);
        }
        this.adapter = adapter;
        loopAdapter = adapter != null ? new LoopAdapter() : null;
        if (adapter != null) {
            adapter.registerDataSetObserver(loopAdapter.observer);
        }
        super.setAdapter(loopAdapter);
        if (adapter != null && isLooping()) {
            jumpTo(1);
        }
    }

    public void addPageChangeListener(OnLoopPageChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Shows the adapter's page at position; with smoothScroll, from the last page to the first
     * (or back) the pager scrolls on through the copy instead of across all pages.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || !isLooping()) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        int count = adapter.getCount();
        int real = Math.max(0, Math.min(item, count - 1));
        int target = real + 1;
        int current = getCurrentItem();
        if (smoothScroll) {
            if (current == count && real == 0) {
                target = count + 1;
            } else if (current == 1 && real == count - 1) {
                target = 0;
            }
        }
        super.setCurrentItem(target, smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }

    private boolean isLooping() {
        return adapter.getCount() > 1;
    }

    private int toReal(int position) {
        if (!isLooping()) return position;
        int count = adapter.getCount();
        return ((position - 1) % count + count) % count;
    }

    /**
     * Moves from a copy at either end to the real page it shows, without telling the listeners.
     */
    private void jumpFromCopy() {
        if (adapter == null || !isLooping()) return;
        int current = getCurrentItem();
        if (current == 0) {
            jumpTo(adapter.getCount());
        } else if (current == adapter.getCount() + 1) {
            jumpTo(1);
        }
    }

    private void jumpTo(int position) {
        silentJump = true;
        super.setCurrentItem(position, false);
        silentJump = false;
    }

    /**
     * Shows the adapter's pages plus the two copies, mapping each page to the adapter's position.
     */
    private class LoopAdapter extends PagerAdapter {
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                int count = adapter.getCount();
                boolean reset = count != lastCount;
                lastCount = count;
                resetAll = reset;
                notifyDataSetChanged();
                resetAll = false;
                if (reset) {
                    jumpTo(isLooping() ? 1 : 0);
                }
            }
        };
        private int lastCount = adapter.getCount();
        private boolean resetAll;

        @Override
        public int getCount() {
            int count = adapter.getCount();
            return count > 1 ? count + 2 : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return resetAll ? POSITION_NONE : adapter.getItemPosition(object);
        }
    }
}

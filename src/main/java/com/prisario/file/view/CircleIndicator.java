/*
 * Draws a centred horizontal row of dots, one per page of a ViewPager, and animates the change of
 * dot when the page changes. setViewPager must come first: it reads the pager's page count and
 * current item, builds the dots, and registers this view as the pager's page-change listener.
 * setOnPageChangeListener throws until then. Page events are passed on to an optional outside
 * listener, and onPageSelected moves the selected look from the dot at currentPosition to the new
 * one. One Animator for selecting and one for deselecting are shared by all dots and retargeted on
 * each use.
 */
package com.prisario.file.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.prisario.file.FileResources;

public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private Animator animatorIn;
    private Animator animatorOut;
    /**
     * Pixel sizes. After attribute reading, -1 means "not given", and readAttributes replaces it
     * with a dp default.
     */
    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorMargin;
    private int animatorResId = FileResources.anim.libfile_cursor_scale_alpha;
    /**
     * -1 means there is no reverse animator resource, so init plays animatorResId backwards
     * instead.
     */
    private int animatorReverseResId = -1;
    /**
     * These starting drawables apply only when the view is built without attributes; with
     * attributes, readAttributes falls back to other default drawables.
     */
    private int selectedDrawableResId = FileResources.drawable.libfile_cursor_white_radius;
    private int unselectedDrawableResId = FileResources.drawable.libfile_cursor_white_radius;
    private int currentPosition = 0;

    public CircleIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Appends one dot with equal left and right margins, then retargets the shared animator to it.
     * A still-running animation is ended first, which jumps its previous target to the final
     * values before the animator moves on.
     */
    private void addIndicator(int backgroundResId, Animator animator) {
        if (animator.isRunning()) {
            animator.end();
        }
        View indicator = new View(getContext());
        indicator.setBackgroundResource(backgroundResId);
        addView(indicator, indicatorWidth, indicatorHeight);
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        lp.leftMargin = indicatorMargin;
        lp.rightMargin = indicatorMargin;
        indicator.setLayoutParams(lp);
        animator.setTarget(indicator);
        animator.start();
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        readAttributes(context, attrs);
        animatorIn = AnimatorInflater.loadAnimator(context, animatorResId);

        // Without a dedicated reverse animator, play the forward one backwards
        if (animatorReverseResId == -1) {
            animatorOut = AnimatorInflater.loadAnimator(context, animatorResId);
            animatorOut.setInterpolator(new ReverseInterpolator());
        } else {
            animatorOut = AnimatorInflater.loadAnimator(context, animatorReverseResId);
        }
    }

    /**
     * Rebuilds the dots from scratch for the adapter's count, so the pager must already have an
     * adapter. The first dot always gets the selected look and the in-animator, and the others get
     * the unselected look and the out-animator. Nothing is added for a count of zero.
     */
    private void createIndicators(ViewPager viewPager) {
        removeAllViews();
        int count = viewPager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }
        addIndicator(selectedDrawableResId, animatorIn);
        for (int i = 1; i < count; i++) {
            addIndicator(unselectedDrawableResId, animatorOut);
        }
    }

    /**
     * Dimensions missing from XML come back as -1 and are then replaced with 8dp wide, 8dp high
     * and a 5dp margin.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, FileResources.styleable.CircleIndicator);
            indicatorWidth = typedArray.getDimensionPixelSize(FileResources.styleable.CircleIndicator_ci_width, -1);
            indicatorHeight = typedArray.getDimensionPixelSize(FileResources.styleable.CircleIndicator_ci_height, -1);
            indicatorMargin = typedArray.getDimensionPixelSize(FileResources.styleable.CircleIndicator_ci_margin, -1);
            animatorResId = typedArray.getResourceId(FileResources.styleable.CircleIndicator_ci_animator, FileResources.anim.libfile_cursor_scale_alpha);
            animatorReverseResId = typedArray.getResourceId(FileResources.styleable.CircleIndicator_ci_animator_reverse, -1);
            selectedDrawableResId = typedArray.getResourceId(FileResources.styleable.CircleIndicator_ci_drawable, FileResources.drawable.libfile_ic_cursor_pressed);
            unselectedDrawableResId = typedArray.getResourceId(FileResources.styleable.CircleIndicator_ci_drawable_unselected, FileResources.drawable.libfile_ic_cursor_normal);
            typedArray.recycle();
        }
        indicatorWidth = (indicatorWidth == -1) ? dpToPx(8) : indicatorWidth;
        indicatorHeight = (indicatorHeight == -1) ? dpToPx(8) : indicatorHeight;
        indicatorMargin = (indicatorMargin == -1) ? dpToPx(5) : indicatorMargin;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. At density 1.5, 5dp gives 7.5 +
     * 0.5 = 8 px; at density 2, 8dp gives 16.5, truncated to 16.
     */
    public int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Both animators are ended before they are retargeted, so neither keeps driving an old dot.
     * Both currentPosition and position must index an existing dot.
     */
    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
        if (animatorOut.isRunning()) {
            animatorOut.end();
        }
        if (animatorIn.isRunning()) {
            animatorIn.end();
        }
        View currentIndicator = getChildAt(currentPosition);
        currentIndicator.setBackgroundResource(unselectedDrawableResId);
        animatorOut.setTarget(currentIndicator);
        animatorOut.start();

        View selectedIndicator = getChildAt(position);
        selectedIndicator.setBackgroundResource(selectedDrawableResId);
        animatorIn.setTarget(selectedIndicator);
        animatorIn.start();
        // Recorded last, so the next page change deselects this dot.
        this.currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * ViewPager holds a single listener set this way, so an outside listener gets its events
     * through this view's forwarding rather than from the pager directly.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        if (viewPager == null) {
            throw new NullPointerException("can not find Viewpager , setViewPager first");
        }
        this.pageChangeListener = onPageChangeListener;
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * The pager must already have an adapter. The current item is read before the dots are
     * rebuilt, so the later onPageSelected call starts from the pager's page.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        currentPosition = this.viewPager.getCurrentItem();
        createIndicators(viewPager);
        this.viewPager.setOnPageChangeListener(this);
        // Old and new index are equal here, so the pager's current dot is first set unselected and
        // then selected. An empty pager has no dot to select.
        if (getChildCount() > 0) onPageSelected(currentPosition);
    }

    /**
     * Maps progress 0..1 onto 1..0, so the forward animator runs from its end values back to its
     * start. For example, an input of 0.25 gives 0.75.
     */
    private class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float value) {
            return Math.abs(1.0f - value);
        }
    }
}

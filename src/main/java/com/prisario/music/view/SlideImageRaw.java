/*
 * An image view that cycles through three drawables, changing every 500 ms while it is attached to
 * a window. The runnable posts itself again before each step, so it keeps going until detaching
 * removes it.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import media.adfree.music.mp3player.R;

public class SlideImageRaw extends ImageView {
    private Drawable[] drawables = new Drawable[3];
    /**
     * Stays in 0 to 2; it is not reset on detach, so reattaching resumes where it stopped.
     */
    private int currentIndex;
    private int[] drawableIds = {R.drawable.raw_1, R.drawable.raw_2, R.drawable.raw_3};
    private Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling first keeps the loop going; removeCallbacks in onDetachedFromWindow is
            // what ends it.
            postDelayed(this, 500);
            currentIndex++;
            // Wraps after the last drawable, e.g. 2 becomes 3 and goes back to 0.
            if (currentIndex > 2)
                currentIndex = 0;
            setImageDrawable(drawables[currentIndex]);
        }
    };

    public SlideImageRaw(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDrawables();
    }

    public SlideImageRaw(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadDrawables();
    }

    private void loadDrawables() {
        for (int i = 0; i < drawables.length; i++) {
            drawables[i] = getResources().getDrawable(drawableIds[i]);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first run increments before drawing, so from index 0 the first image shown is
        // drawables[1].
        post(slideRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(slideRunnable);
    }
}

/*
 * Draws the three-bar mark for the playing song and keeps it in step with AudioController.
 * Attaching registers the view as a listener and pulls the current play state; each state change,
 * visibility change or attach goes through updateTicker. While the bars move, a self-reposting
 * runnable bumps step every 80 ms and redraws, and onDraw turns step into bar heights. Detaching
 * unregisters the listener and cancels the runnable.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.audio.AudioController;
import app.base.Refreshable;
import app.util.DensityUtil;

/**
 * The mark on the playing song's row: three bars in one colour that bounce while music plays and
 * stand still while it is paused. It follows AudioController's play state while attached.
 */
public class PlayStateView extends View implements Refreshable {
    private static final long FRAME_MS = 80;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Reposts itself, so a single post keeps the bars moving until removeCallbacks(ticker)
            // runs.
            step++;
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };
    private boolean playing;
    private int step;

    public PlayStateView(Context context) {
        this(context, null);
    }

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2196F3);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        this.playing = playing;
        updateTicker();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AudioController.getInstance().addListener(this);
        // Events from before the view was attached were missed, so the current state is read once
        // here.
        onPlayStateChanged(AudioController.getInstance().isPlaying());
    }

    @Override
    protected void onDetachedFromWindow() {
        AudioController.getInstance().removeListener(this);
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateTicker();
    }

    /**
     * The bars move only while playing and shown.
     */
    private void updateTicker() {
        // Removing first keeps at most one ticker pending; without it, repeated calls would stack
        // runnables and the bars would speed up.
        removeCallbacks(ticker);
        if (playing && isAttachedToWindow() && getVisibility() == VISIBLE) {
            postDelayed(ticker, FRAME_MS);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 16dp is only the wanted size, and resolveSize still follows an exact or at-most spec
        // from the parent.
        int size = DensityUtil.dpToPx(getContext(), 16);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom();
        float width = getWidth() - left - getPaddingRight();
        float height = bottom - getPaddingTop();
        // Three bars with a gap of half a bar between them.
        float bar = width / 4f;
        for (int i = 0; i < 3; i++) {
            // Each bar fills 30% to 100% of the height, its phase 1.3 rad after the previous bar.
            // At step 0, bar 0 is at 0.3 and bar 1 at 0.3 + 0.7 × sin 1.3 ≈ 0.97.
            float fraction = 0.3f + 0.7f * (float) Math.abs(Math.sin(step * 0.35 + i * 1.3));
            // With a width of 16 px, bar is 4 and x is 0, 6 and 12, so the last bar ends exactly
            // at 16.
            float x = left + i * bar * 1.5f;
            canvas.drawRect(x, bottom - height * fraction, x + bar, bottom, paint);
        }
    }
}

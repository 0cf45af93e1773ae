/*
 * Draws a vertical 0-to-1 slider and maps touches to values along the thumb's travel. All changes
 * pass through updateProgress, which clamps the value, redraws and notifies the listener.
 * travelBottom and travel are derived from the width, height and padding at each call, so drawing
 * and touch handling always agree on the geometry.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.DensityUtil;
import media.adfree.music.mp3player.R;

/**
 * A vertical slider for one equalizer band, progress 0..1 from the bottom up: a thin track, filled
 * in the accent colour below the thumb, and a round thumb as wide as the content. The listener
 * hears drags (fromUser true) and setProgress (fromUser false).
 */
public class ColorProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Always between 0 and 1, because every write goes through updateProgress.
     */
    private float progress;
    private OnProgressChangedListener listener;

    public ColorProgressBar(Context context) {
        this(context, null);
    }

    public ColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray theme = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        // The theme's accent colour is used for the fill and the thumb, with a fixed fallback when
        // the theme does not define one.
        progressPaint.setColor(theme.getColor(0, 0xFF2196F3));
        theme.recycle();
        // A translucent white track shows whatever is behind the slider.
        trackPaint.setColor(0x33FFFFFF);
        float stroke = DensityUtil.dpToPx(context, 3);
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        updateProgress(progress, false);
    }

    private void updateProgress(float progress, boolean fromUser) {
        // Out-of-range input is clamped, so 1.3 becomes 1 and -0.2 becomes 0. The listener is
        // called even when the value has not changed.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, fromUser, this.progress);
        }
    }

    /**
     * The thumb radius: half the width inside the padding.
     */
    private float thumbRadius() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    // The thumb centre travels from top + radius (progress 1) to bottom - radius (progress 0).

    private float travelBottom() {
        // For example, a view 30dp wide and 200dp tall with no padding has a 15dp thumb radius, so
        // its lowest thumb centre is at 185dp.
        return getHeight() - getPaddingBottom() - thumbRadius();
    }

    private float travel() {
        // With the same sizes, the thumb travels 185 - 0 - 15 = 170dp.
        return travelBottom() - getPaddingTop() - thumbRadius();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = DensityUtil.dpToPx(getContext(), 30);
        int height = DensityUtil.dpToPx(getContext(), 200);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getPaddingLeft() + thumbRadius();
        float bottom = travelBottom();
        float top = bottom - travel();
        // Progress 0.5 puts the thumb at 185 - 170 × 0.5 = 100dp.
        float y = bottom - travel() * progress;
        canvas.drawLine(cx, top, cx, bottom, trackPaint);
        // The accent segment runs from the thumb down to the bottom and is drawn over the track,
        // so the filled part sits below the thumb.
        canvas.drawLine(cx, y, cx, bottom, progressPaint);
        canvas.drawCircle(cx, y, thumbRadius(), progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: the bar jumps to the touched point
            case MotionEvent.ACTION_MOVE:
                float travel = travel();
                // A touch at y = 100 gives (185 - 100) / 170 = 0.5, and touches past either end
                // are clamped by updateProgress. When the view is too short for the thumb to
                // travel, travel is zero or less, and progress becomes 0 instead of being divided
                // by that value.
                updateProgress(travel > 0 ? (travelBottom() - event.getY()) / travel : 0f, true);
                return true;
            default:
                return true;
        }
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(ColorProgressBar bar, boolean fromUser, float progress);
    }
}

package com.prisario.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.util.DensityUtil;
import media.adfree.music.mp3player.R;
import util.DrawableUtils;

/**
 * The app's slider (not android.widget.SeekBar). The track is the progress drawable, drawn like a
 * ProgressBar's at level progress/max (DrawableUtils.createProgressDrawable makes one), with a
 * round thumb in the thumb colour on top. Only an enabled bar shows the thumb and can be dragged.
 * With android:orientation="vertical" the bar runs from the bottom up.
 */
public class SeekBar extends View {
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thumbRadius;
    private final int trackHeight;
    private final boolean vertical;
    private Drawable progressDrawable;
    private int thumbOverlayColor;
    private int max;
    private int progress;
    private ValueAnimator animator;
    private OnSeekBarChangeListener listener;

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBar);
        vertical = a.getInt(R.styleable.SeekBar_android_orientation, LinearLayout.HORIZONTAL) == LinearLayout.VERTICAL;
        max = a.getInt(R.styleable.SeekBar_android_max, 100);
        a.recycle();
        thumbRadius = DensityUtil.dpToPx(context, 7);
        trackHeight = DensityUtil.dpToPx(context, 3);
        TypedArray theme = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        int accent = theme.getColor(0, 0xFF2196F3);
        theme.recycle();
        thumbPaint.setColor(accent);
        progressDrawable = DrawableUtils.createProgressDrawable(0x33888888, accent, trackHeight / 2);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    /**
     * Progress above the new max is cut back to it.
     */
    public void setMax(int max) {
        this.max = max;
        if (progress > max) {
            progress = max;
        }
        invalidate();
    }

    /**
     * A bar over min..max: it gets max - min steps, progress p standing for min + p.
     */
    public void setRange(int min, int max) {
        setMax(max - min);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Sets the progress as not done by the user; the listener still hears it.
     */
    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Sets the progress (kept within 0..max) and tells the listener every time, even when the
     * value stays the same, so labels that follow the bar are filled on the first call.
     */
    public void setProgress(int progress, boolean fromUser) {
        if (animator != null) {
            animator.cancel();
        }
        updateProgress(progress, fromUser);
    }

    /**
     * Sets the progress without telling the listener.
     */
    public void setProgressInner(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    /**
     * Moves to the progress, sliding there over 300 ms when animate is true.
     */
    public void setProgressAnimated(int progress, boolean animate) {
        if (!animate) {
            setProgress(progress);
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(this.progress, progress);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> updateProgress((Integer) animation.getAnimatedValue(), false));
        animator.start();
    }

    private void updateProgress(int progress, boolean fromUser) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, this.progress, fromUser);
        }
    }

    public void setProgressDrawable(Drawable drawable) {
        progressDrawable = drawable;
        invalidate();
    }

    public void setThumbColor(int color) {
        thumbPaint.setColor(color);
        invalidate();
    }

    /**
     * A colour shown inside the thumb; 0 shows none.
     */
    public void setThumbOverlayColor(int color) {
        thumbOverlayColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int thickness = Math.max(thumbRadius * 2, trackHeight);
        int width = vertical ? thickness + getPaddingLeft() + getPaddingRight() : getSuggestedMinimumWidth();
        int height = vertical ? getSuggestedMinimumHeight() : thickness + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    // The geometry is worked out along the bar: the length runs left to right (bottom to top
    // when vertical), the cross axis top to bottom (left to right when vertical).

    private int inset() {
        return isEnabled() ? thumbRadius : 0;
    }

    private int trackStart() {
        return (vertical ? getPaddingBottom() : getPaddingLeft()) + inset();
    }

    private int trackLength() {
        int length = vertical ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        return length - 2 * inset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (vertical) {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }
        int crossStart = vertical ? getPaddingLeft() : getPaddingTop();
        int crossSize = (vertical ? getWidth() - getPaddingRight() : getHeight() - getPaddingBottom()) - crossStart;
        float center = crossStart + crossSize / 2f;
        int start = trackStart();
        int length = trackLength();
        float fraction = max > 0 ? (float) progress / max : 0;
        if (progressDrawable != null) {
            int half = Math.min(trackHeight, crossSize) / 2;
            progressDrawable.setBounds(start, Math.round(center - half), start + length, Math.round(center + half));
            progressDrawable.setLevel(Math.round(fraction * 10000));
            progressDrawable.draw(canvas);
        }
        if (isEnabled()) {
            float x = start + length * fraction;
            canvas.drawCircle(x, center, thumbRadius, thumbPaint);
            if (thumbOverlayColor != 0) {
                int color = thumbPaint.getColor();
                thumbPaint.setColor(thumbOverlayColor);
                canvas.drawCircle(x, center, thumbRadius * 0.6f, thumbPaint);
                thumbPaint.setColor(color);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) {
                    animator.cancel();
                }
                setPressed(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                stopTracking();
                break;
            case MotionEvent.ACTION_CANCEL:
                stopTracking();
                break;
        }
        return true;
    }

    private void trackTouch(MotionEvent event) {
        float along = vertical ? getHeight() - event.getY() : event.getX();
        int length = trackLength();
        float fraction = length > 0 ? (along - trackStart()) / length : 0;
        int value = Math.round(Math.max(0, Math.min(1, fraction)) * max);
        if (value != progress) {
            updateProgress(value, true);
        }
    }

    private void stopTracking() {
        setPressed(false);
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    /**
     * Hears drags (fromUser true) and every setProgress (fromUser false).
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }
}

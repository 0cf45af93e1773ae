/*
 * Draws a stepped rotary knob and turns it by touch. The constructor reads max from the layout and
 * the accent colour from the theme. onDraw places max + 1 dots along the arc, then the cap and a
 * pointer at the progress angle. Touch events pass the offset from the centre to turnTo, which
 * converts it to an angle and then to a step, and it notifies the listener only when the step
 * changes. setProgress only clamps and redraws.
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
 * A knob turned in steps (0..max, 20 by default): a round cap with a pointer, ringed by one dot
 * per step over a 270° arc from bottom left to bottom right; the dots up to the progress are lit.
 * Turning it by touch tells the listener; setProgress does not. A disabled knob is dimmed and
 * cannot be turned.
 */
public class RotateStepBar extends View {
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int accentColor;
    private final int max;
    private int progress;
    private OnRotateChangedListener listener;

    public RotateStepBar(Context context) {
        this(context, null);
    }

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateStepBar);
        max = a.getInt(R.styleable.RotateStepBar_android_max, 20);
        a.recycle();
        TypedArray theme = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        accentColor = theme.getColor(0, 0xFF2196F3);
        theme.recycle();
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped, so a value outside 0..max never reaches the angle maths in onDraw.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = DensityUtil.dpToPx(getContext(), 96);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isEnabled()) {
            // Everything drawn until the restore below goes into a layer at 0x66 alpha, which dims
            // the whole knob at once.
            canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 0x66);
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // Dot centres sit at radius - dot, so the outer dots stay inside the view's bounds.
        float dot = radius * 0.05f;
        for (int i = 0; i <= max; i++) {
            // For max 20, dot i sits at 135° + 13.5° × i. Because y grows downwards, dot 0 is at
            // the bottom left and dot 20 at 405°, which is 45°, the bottom right.
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / max);
            // Uses <=, so dot 0 is lit even at progress 0.
            paint.setColor(i <= progress ? accentColor : 0x4DFFFFFF);
            canvas.drawCircle(cx + (float) Math.cos(angle) * (radius - dot),
                    cy + (float) Math.sin(angle) * (radius - dot), dot, paint);
        }
        float cap = radius * 0.75f;
        paint.setColor(0xFF424242);
        canvas.drawCircle(cx, cy, cap, paint);
        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * progress / max);
        paint.setColor(accentColor);
        // The stroke width matters only for the pointer line, because the circles are drawn in the
        // paint's default fill style.
        paint.setStrokeWidth(dot * 1.5f);
        canvas.drawLine(cx + (float) Math.cos(angle) * cap * 0.5f, cy + (float) Math.sin(angle) * cap * 0.5f,
                cx + (float) Math.cos(angle) * cap * 0.85f, cy + (float) Math.sin(angle) * cap * 0.85f, paint);
        if (!isEnabled()) {
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag once the knob is touched.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onRotateTouch(this, true);
                }
                // fall through: the knob turns to the touched point
            case MotionEvent.ACTION_MOVE:
                turnTo(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onRotateTouch(this, false);
                }
                break;
        }
        // Claims every event so the move and up events keep arriving.
        return true;
    }

    private void turnTo(float dx, float dy) {
        // Angle clockwise from 3 o'clock, then measured from the start of the arc.
        float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) - START_ANGLE + 720) % 360);
        if (angle > SWEEP_ANGLE) {
            // In the gap at the bottom: the nearer end of the arc.
            angle = angle > (SWEEP_ANGLE + 360) / 2 ? 0 : SWEEP_ANGLE;
        }
        int value = Math.round(angle / SWEEP_ANGLE * max);
        // The listener hears only real step changes, so small moves within one step stay silent.
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onRotateChange(this, progress);
            }
        }
    }

    public interface OnRotateChangedListener {
        void onRotateChange(RotateStepBar stepBar, int progress);

        void onRotateTouch(RotateStepBar stepBar, boolean isTouch);
    }
}

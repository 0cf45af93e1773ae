/*
 * Draws a hue and saturation wheel and turns touches into colours. One hsv array is the only
 * state: touches and setColor write it, and onDraw reads it to place the marker ring.
 * onSizeChanged builds both gradient shaders for the current size, and radius() shrinks the wheel
 * by the marker radius so the ring stays inside the view even at the rim.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.DensityUtil;

/**
 * A colour wheel: the hue goes round the circle and the saturation grows from white in the middle
 * to full at the rim; a ring marks the chosen colour. Dragging picks a fully bright colour and
 * tells the listener at every move. setColor only moves the ring.
 */
public class ColorPickerView extends View {
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is both the size of the marker ring and the inset of the wheel from the view's edge.
     */
    private final float markerRadius;
    /**
     * Hue in degrees, saturation from 0 to 1, and value. Touches always set value to 1, while
     * setColor may set any value, but the wheel shows only hue and saturation.
     */
    private final float[] hsv = {0f, 0f, 1f};
    private OnColorChangedListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerRadius = DensityUtil.dpToPx(context, 10);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(DensityUtil.dpToPx(context, 3));
        markerPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        // Only the stored hsv changes; the listener is not called, so setting a colour from code
        // does not echo back as a selection.
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    private float radius() {
        // For example, a 200dp square view with a 10dp marker gives a 90dp wheel, so a ring
        // centred on the rim still fits inside the view.
        return Math.min(getWidth(), getHeight()) / 2f - markerRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = DensityUtil.dpToPx(getContext(), 200);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cx = w / 2f;
        float cy = h / 2f;
        // Seven stops at 0, 60, and so on up to 360 degrees make the sweep end on the same hue it
        // starts with, so the wheel has no seam.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        huePaint.setShader(new SweepGradient(cx, cy, hues, null));
        // A radial fade from opaque white to transparent white lowers the saturation toward the
        // centre. The radius is held at 1 or more because RadialGradient rejects a radius of zero
        // or less.
        whitePaint.setShader(new RadialGradient(cx, cy, Math.max(radius(), 1f), Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = radius();
        canvas.drawCircle(cx, cy, radius, huePaint);
        canvas.drawCircle(cx, cy, radius, whitePaint);
        // The sweep starts at 3 o'clock and turns clockwise, like the hue angle here.
        double angle = Math.toRadians(hsv[0]);
        // The saturation maps linearly to the distance from the centre, so 0.5 puts the ring
        // halfway to the rim.
        float distance = hsv[1] * radius;
        canvas.drawCircle(cx + (float) Math.cos(angle) * distance, cy + (float) Math.sin(angle) * distance,
                markerRadius, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: the touched point is picked at once
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - getWidth() / 2f;
                float dy = event.getY() - getHeight() / 2f;
                // atan2 returns angles from -180 to 180; adding 360 and taking the remainder maps
                // them to 0 to 360. For example, a touch straight above the centre (dx 0, dy -10)
                // gives -90, which becomes 270, because screen y grows downward.
                hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
                // Clamped so that a touch outside the rim picks full saturation at that hue.
                hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius());
                hsv[2] = 1f;
                invalidate();
                if (listener != null) {
                    listener.onAccentSelected(Color.HSVToColor(hsv));
                }
                return true;
            default:
                // Every other touch action is consumed as well, so the whole gesture stays with
                // this view.
                return true;
        }
    }

    public interface OnColorChangedListener {
        void onAccentSelected(int color);
    }
}

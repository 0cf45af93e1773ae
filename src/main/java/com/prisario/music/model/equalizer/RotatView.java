/*
 * A rotary knob that maps an indicator angle from -120 to 120 degrees onto a value from 0 to 1.
 * Dragging adds the signed angle swept around the view centre between consecutive touch points,
 * clamps the total and reports the normalized value to a listener; setProgress sets the angle from
 * outside without notifying anyone. Drawing stacks the knob, nine scale dots every 30 degrees lit
 * up to the current angle, and an indicator rotated to that angle, all using bounds computed in
 * onSizeChanged.
 */
package com.prisario.music.model.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.DensityUtil;

import media.adfree.music.mp3player.R;

/**
 * 均衡器音效旋钮
 */
public class RotatView extends View {

    private Drawable thumb, dot, dotLight, indicator, thumbPressed; // 旋钮,刻度,刻度亮,指针,旋钮按下状态
    private boolean pressed; // 是否按下
    private int thumbSpacing = 14, progressAngle = -120; // 边缘间隔,当前角度(-120~120)
    private Point lastTouch; // 上次触摸点
    float centerX, centerY; // 中心坐标
    private OnRotateListener listener; // 进度变更监听器

    public RotatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    /**
     * Returns the signed angle, in whole degrees, from the vector centre→margin to the vector
     * centre→done. The size comes from the acos of the normalized dot product and the sign from
     * the 2D cross product. For example, with centre (0,0), from (1,0) to (0,1), the dot is 0
     * giving 90, and the cross is 1, so the result is +90, which is clockwise in y-down screen
     * coordinates.
     */
    public static int angle(float centerX, float centerY, float marginX, float marginY, float doneX, float doneY) {
        float fromX = marginX - centerX;
        float fromY = marginY - centerY;

        float toX = doneX - centerX;
        float toY = doneY - centerY;

        final float dotProduct = fromX * toX + fromY * toY;
        final float distanceProduct = (float) Math.sqrt(fromX * fromX + fromY * fromY) * (float) Math.sqrt(toX * toX + toY * toY);
        // If either point sits on the centre, no direction exists and -180 is returned.
        if (distanceProduct == 0)
            return -180;

        final float angle = (float) Math.toDegrees((float) Math.acos(dotProduct / distanceProduct));

        // Score direction
        PointF s1 = new PointF(marginX - centerX, marginY - centerY);
        PointF s2 = new PointF(doneX - centerX, doneY - centerY);
        if (s1.x * s2.y - s1.y * s2.x < 0) {
            return (int) -angle;
        } else {
            return (int) angle;
        }
    }

    private void initDrawables() {
        lastTouch = new Point();
        thumbSpacing = getResources().getDimensionPixelSize(R.dimen.equalizer_thumb_spacing);
        thumb = getResources().getDrawable(R.drawable.equalizer_circle_thumb);
        thumbPressed = getResources().getDrawable(R.drawable.equalizer_circle_thumb_pressed);
        dot = getResources().getDrawable(R.drawable.equalizer_dot);
        dotLight = getResources().getDrawable(R.drawable.equalizer_dot_light);
        indicator = getResources().getDrawable(R.drawable.equalizer_indicator);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        (pressed ? thumbPressed : thumb).draw(canvas);
        // i runs from 0 to 240 in steps of 30, giving nine dots at -120, -90, up to 120.
        for (int i = 0; i <= 240; i += 30) {
            canvas.save();
            canvas.rotate(-120 + i, centerX, centerY);
            (progressAngle == -120 || -120 + i > progressAngle ? dot : dotLight).draw(canvas);
            canvas.restore();
        }

        canvas.save();
        canvas.rotate(progressAngle, centerX, centerY);
        indicator.draw(canvas);
        canvas.restore();
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        centerX = w / 2;
        centerY = h / 2;
        int dotSize = DensityUtil.dpToPx(getContext(), 5);
        // The knob diameter leaves room on each side for the spacing and the dot ring.
        int size = Math.min(w, h) - thumbSpacing * 2 - dotSize * 2;

        thumb.setBounds(0, 0, size, size);
        dot.setBounds(0, 0, dotSize, dotSize);
        thumb.getBounds().offset((w - size) / 2, (h - size) / 2);
        // The dot is placed above the knob at top centre; rotating the canvas about the centre
        // sweeps it around the knob.
        dot.getBounds().offset((w - dotSize) / 2, (h - size - dotSize * 2 - thumbSpacing * 2) / 2);

        // The pressed thumb and the indicator share the thumb's bounds so they overlay it exactly,
        // and the lit dot shares the plain dot's bounds.
        thumbPressed.setBounds(thumb.copyBounds());
        indicator.setBounds(thumb.copyBounds());
        dotLight.setBounds(dot.copyBounds());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.x = (int) event.getX();
                lastTouch.y = (int) event.getY();
                pressed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // 更新进度值
                progressAngle += angle(centerX, centerY, lastTouch.x, lastTouch.y, event.getX(), event.getY());
                progressAngle = Math.min(120, Math.max(-120, progressAngle));
                if (listener != null)
                    listener.onRotate(this, (progressAngle + 120) / 240f);
                // The current point becomes the reference for the next move.
                lastTouch.x = (int) event.getX();
                lastTouch.y = (int) event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pressed = false;
                break;
        }

        invalidate();
        return true;
    }

    public void setOnRotateChangedListener(OnRotateListener listener) {
        this.listener = listener;
    }

    /**
     * 设置角度
     * 
     * @param value
     *        0,1
     */
    public void setProgress(double value) {
        // 0 maps to -120 degrees, 0.5 to 0 and 1 to 120.
        progressAngle = (int) (value * 240 - 120);
        invalidate();
    }

    public interface OnRotateListener {
        void onRotate(RotatView view, float value);
    }
}

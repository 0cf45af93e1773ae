/*
 * Draws a filled circle inside a white ring, with a small gap between them.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.util.DensityUtil;

/**
 * A round swatch showing one colour (the theme colour on the theme editor), ringed in white as
 * the selected colour.
 */
public class ColorSelectView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorSelectView(Context context) {
        this(context, null);
    }

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gray is shown until setColor is called.
        fillPaint.setColor(Color.GRAY);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(DensityUtil.dpToPx(context, 2));
        ringPaint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = DensityUtil.dpToPx(getContext(), 24);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float ring = ringPaint.getStrokeWidth();
        // The stroke is centred on its circle, so half the stroke width is taken off to keep the
        // ring inside the view. At the default 24dp and 2dp, the ring covers radius 10 to 12 and
        // the fill reaches 9, which leaves a 1dp gap.
        float radius = Math.min(getWidth(), getHeight()) / 2f - ring / 2f;
        canvas.drawCircle(cx, cy, radius - ring, fillPaint);
        canvas.drawCircle(cx, cy, radius, ringPaint);
    }
}

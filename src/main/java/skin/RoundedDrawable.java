package skin;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws another drawable (a skin picture, a gradient) scaled to cover its bounds without
 * stretching, clipped to rounded corners, with an optional colour laid over it to darken it.
 */
public class RoundedDrawable extends Drawable {

    private final Drawable drawable;
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    private int radius;
    private int shadowColor;

    public RoundedDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * Corner radius in pixels; 0 keeps square corners.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidateSelf();
    }

    /**
     * Colour drawn over the picture, e.g. 0x33000000 to darken it by about 20%; 0 for none.
     */
    public void setShadowColor(int color) {
        this.shadowColor = color;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            drawable.setBounds(bounds);
            return;
        }
        // Centre-crop: the picture keeps its aspect ratio and covers the whole area.
        float scale = Math.max(bounds.width() / (float) width, bounds.height() / (float) height);
        int scaledWidth = Math.round(width * scale);
        int scaledHeight = Math.round(height * scale);
        int left = bounds.centerX() - scaledWidth / 2;
        int top = bounds.centerY() - scaledHeight / 2;
        drawable.setBounds(left, top, left + scaledWidth, top + scaledHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int save = canvas.save();
        canvas.clipRect(bounds);
        if (radius > 0) {
            clipRect.set(bounds);
            clipPath.reset();
            clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        drawable.draw(canvas);
        if (shadowColor != 0) {
            canvas.drawColor(shadowColor);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Paints a two-tone circle by drawing the same circle twice, each time clipped to one half of the
 * bounds.
 */
package app.rennovio;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

// Circle whose upper half is drawn in one color and lower half in another
public class CircleColorDrawable extends Drawable {
    private Paint paint;
    private int topColor;
    private int bottomColor;

    public CircleColorDrawable(int topColor, int bottomColor) {
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Half the shorter side, so 40 by 30 bounds give radius 15 and the circle touches top and
        // bottom.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        // Each clip sits between save and restore; without the restore the second clip would
        // intersect the first and leave nothing to draw.
        canvas.save();
        paint.setColor(topColor);
        canvas.clipRect(bounds.left, bounds.top, bounds.right, bounds.centerY());
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
        canvas.restore();
        canvas.save();
        paint.setColor(bottomColor);
        canvas.clipRect(bounds.left, bounds.centerY(), bounds.right, bounds.bottom);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

}

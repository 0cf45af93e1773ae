/*
 * Center-crops an image to the requested size through the parent Glide transformation, then
 * redraws it with rounded corners into an ARGB_8888 bitmap taken from the pool or newly created.
 * The corner radius is fixed per instance and is part of the disk cache key, so each radius is
 * cached separately.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class RoundedCornerTransformation extends CenterCrop {

    private int radius;

    public RoundedCornerTransformation(int radius) {
        this.radius = radius;
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 is used whatever the source config, so the corners outside the rounded
        // rectangle can stay transparent.
        Bitmap newBitmap = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (newBitmap == null) {
            newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(newBitmap);
        Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source pixels into the shape; CLAMP repeats edge pixels if the
        // shape goes past the bitmap.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The same radius is used on both axes; a radius of 0 draws a plain square-cornered copy.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return newBitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The bytes come from cacheKey, so two instances with different radii write different
        // keys.
        messageDigest.update(cacheKey().getBytes(Key.CHARSET));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The parent crops to outWidth by outHeight first, so rounding is applied to the cropped
        // bitmap; a null crop result gives null.
        return roundBitmap(pool, super.transform(pool, toTransform, outWidth, outHeight));
    }

    public String cacheKey() {
        // For example, radius 12 gives the class name followed by "12".
        return RoundedCornerTransformation.class.getName() + radius;
    }
}

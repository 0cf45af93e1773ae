/*
 * Blurs each decoded image for Glide into a bitmap the same size as the source, taken from the
 * bitmap pool or newly created. One shared instance is kept for reuse, and every instance writes
 * the same disk cache key.
 */
package app.image;

import android.graphics.Bitmap;

import com.prisario.music.blur.ImageBlur;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {

    public static final BlurTransformation instance = new BlurTransformation();

    /**
     * The key is a fixed string with no per-instance data, so all instances share cached results.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest digest) {
        try {
            digest.update("com.prisario.music.model.image.BlurTransformation".getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            // Falls back to the platform default charset if UTF-8 cannot be used.
            digest.update("com.prisario.music.model.image.BlurTransformation".getBytes());
        }
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        // Null or recycled input gives null and nothing is blurred.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // getConfig can return null, so ARGB_8888 is used in that case.
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap newBitmap = pool.get(bitmap.getWidth(), bitmap.getHeight(), config);
        if (newBitmap == null) {
            newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        }
        // The source is blurred into newBitmap, which is returned.
        ImageBlur.blur(bitmap, newBitmap, 80);
        return newBitmap;
    }


}

package decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image file or content URI into a Bitmap sampled down to about the wanted size,
 * then applies the options' transformation.
 */
public class ImageDecoder {

    /**
     * Returns the decoded bitmap, or null when the source is not an image. With a cache, results
     * are looked up and stored under the path, size and transformation key; transform false skips
     * the transformation.
     */
    public static Bitmap decode(Context context, LoadOptions options, LruCache<String, Bitmap> cache,
                                boolean transform) throws IOException {
        String key = options.path + '@' + options.width + 'x' + options.height
                + (transform && options.transformation != null ? options.transformation.getKey() : "");
        Bitmap cached = cache != null ? cache.get(key) : null;
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(context, options)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inPreferredConfig = options.config;
        decode.inSampleSize = 1;
        // Halve while the result still covers the wanted size.
        while (options.width > 0 && options.height > 0
                && bounds.outWidth / (decode.inSampleSize * 2) >= options.width
                && bounds.outHeight / (decode.inSampleSize * 2) >= options.height) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = open(context, options)) {
            bitmap = BitmapFactory.decodeStream(in, null, decode);
        }
        if (bitmap != null && transform && options.transformation != null) {
            bitmap = options.transformation.transform(bitmap, options);
        }
        if (bitmap != null && cache != null) {
            cache.put(key, bitmap);
        }
        return bitmap;
    }

    private static InputStream open(Context context, LoadOptions options) throws IOException {
        if ("content".equals(options.scheme)) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(options.path));
            if (in == null) {
                throw new IOException("No stream for " + options.path);
            }
            return in;
        }
        return new FileInputStream(options.path);
    }
}

package decode;

import android.graphics.Bitmap;

import transform.Transformation;

/**
 * What ImageDecoder decodes and how: the source ("content" URI or "file" path), the smallest size
 * wanted, the pixel config and a transformation for the decoded bitmap.
 */
public class LoadOptions {

    public Bitmap.Config config;
    /** Wanted size in pixels; the decoded bitmap is sampled down but stays at least this big. */
    public int width;
    public int height;
    /** "content" or "file". */
    public String scheme;
    public String path;
    public Transformation transformation;
}

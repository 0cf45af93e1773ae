package transform;

import android.graphics.Bitmap;

import decode.LoadOptions;

/**
 * A change ImageDecoder applies to a freshly decoded bitmap, such as a crop or a blur.
 */
public abstract class Transformation {

    /**
     * Names the transformation and its settings, so cached results of different settings differ.
     */
    public abstract String getKey();

    /**
     * Returns the transformed bitmap, or null when there is none. The input belongs to the
     * decoder, so it may be recycled once a different bitmap is returned.
     */
    public abstract Bitmap transform(Bitmap bitmap, LoadOptions loadOptions);
}

/*
 * Draws the bitmap into a new one of the requested size, scaled evenly until it covers the whole
 * area, centred, with the overflow cut off.
 */
package transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import decode.LoadOptions;

/**
 * Scales and centre-crops the decoded bitmap to exactly the wanted width and height.
 */
public class BaseTransformation extends Transformation {

    @Override
    public String getKey() {
        return "BaseTransformation";
    }

    @Override
    public Bitmap transform(Bitmap bitmap, LoadOptions loadOptions) {
        int width = loadOptions.width;
        int height = loadOptions.height;
        // Returns the input itself when there is nothing to do, so no second bitmap is made and
        // the caller has no input to recycle.
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        // The larger ratio makes both sides cover the target. For example, 200x100 into 100x100
        // gives ratios 0.5 and 1.0, so the scale is 1.0 and the x shift is (100-200)/2 = -50,
        // cutting 50 pixels from each side.
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        Bitmap.Config config = loadOptions.config != null ? loadOptions.config : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(width, height, config);
        // Filtering smooths the pixels while they are scaled.
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}

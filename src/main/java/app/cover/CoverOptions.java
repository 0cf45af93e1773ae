package app.cover;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * The Glide transformation a small cover thumbnail is drawn with: cropped from the centre to fill
 * its square.
 */
public final class CoverOptions {

    public static final Transformation<Bitmap> DEFAULT = new CenterCrop();

    private CoverOptions() {
    }
}

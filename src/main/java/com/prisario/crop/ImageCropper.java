package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Crops a picked image into a file. Built with of(source, destination) and the with* settings,
 * start() opens {@link CropActivity}, which answers the request code with RESULT_OK and the
 * written file's Uri (read back with getOutput) or with RESULT_CANCELED.
 */
public class ImageCropper {

    static final String EXTRA_SOURCE = "com.prisario.crop.Source";
    static final String EXTRA_OUTPUT = "com.prisario.crop.Output";
    static final String EXTRA_ASPECT_X = "com.prisario.crop.AspectX";
    static final String EXTRA_ASPECT_Y = "com.prisario.crop.AspectY";
    static final String EXTRA_MAX_WIDTH = "com.prisario.crop.MaxWidth";
    static final String EXTRA_MAX_HEIGHT = "com.prisario.crop.MaxHeight";
    static final String EXTRA_MAX_BITMAP_SIZE = "com.prisario.crop.MaxBitmapSize";

    private final Intent intent = new Intent();

    private ImageCropper(Uri source, Uri destination) {
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_OUTPUT, destination);
    }

    /**
     * The source may be any readable Uri; the destination is a file Uri.
     */
    public static ImageCropper of(Uri source, Uri destination) {
        return new ImageCropper(source, destination);
    }

    /**
     * The crop's width to height ratio, e.g. (1080, 2340) for a portrait screen.
     */
    public ImageCropper withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_ASPECT_X, x);
        intent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    /**
     * The largest result in px; a bigger crop is scaled down to fit.
     */
    public ImageCropper withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_WIDTH, width);
        intent.putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public ImageCropper withOptions(CropOptions options) {
        intent.putExtra(EXTRA_MAX_BITMAP_SIZE, options.maxBitmapSize);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        intent.setClass(activity, CropActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The cropped file's Uri from a RESULT_OK answer.
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    /**
     * Decoding settings.
     */
    public static class CropOptions {

        private int maxBitmapSize;

        /**
         * The picture is decoded at most this many px on its longer side (0: no limit).
         */
        public void setMaxBitmapSize(int maxBitmapSize) {
            this.maxBitmapSize = maxBitmapSize;
        }
    }
}

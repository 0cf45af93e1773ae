/*
 * Decodes a file or content path at a size taken from the screen and reduced by the blur level,
 * then blurs it through a transformation. Each loader fills a LoadOptions with the size, the
 * ARGB_8888 config, the scheme, the path and one of two transformations, and hands it to
 * ImageDecoder. RsBlurTransformation first tries ImageBlur's context-based blur and falls back to
 * the bitmap-only blur. BlurTransformation scales through its base class and then blurs into a new
 * bitmap. Both loaders log any exception and return null.
 */
package theme;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.RSRuntimeException;
import android.util.Log;

import com.prisario.music.blur.ImageBlur;

import decode.ImageDecoder;
import decode.LoadOptions;

import transform.BaseTransformation;
import transform.Transformation;

import util.AppHolder;
import util.AppLog;
import app.util.ScreenUtil;

public class ThemeBitmaps {

    /**
     * Blurs the decoded bitmap itself. Unless the same bitmap is returned, the input is recycled.
     */
    public static class RsBlurTransformation extends Transformation {

        private int radius;

        public RsBlurTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        public String getKey() {
            // The radius is part of the key, so transformations with different radii have
            // different keys.
            return "BlurTransformation3.com.prisario.music.model.image" + radius;
        }

        @Override
        public Bitmap transform(Bitmap bitmap, LoadOptions loadOptions) {
            if (bitmap == null || bitmap.isRecycled()) return null;
            Bitmap blurredBitmap = null;
            // A radius of zero or less returns the input unchanged, and the input is not recycled.
            if (radius <= 0) return bitmap;
            Bitmap.Config config = bitmap.getConfig();
            if (config == null) config = Bitmap.Config.ARGB_8888;
            // The context-based blur is tried only on API 18 or later and only for radii below 25.
            // A RenderScript failure is swallowed so that the fallback runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && radius < 25) {
                try {
                    blurredBitmap = ImageBlur.blur(AppHolder.getInstance().getApplication(), bitmap, radius);
                } catch (RSRuntimeException e) {
                    if (AppLog.debug) e.printStackTrace();
                }
            }

            // Runs when the first attempt was skipped, failed or returned null. It uses the
            // bitmap's own config, or ARGB_8888 when that config is unknown.
            if (blurredBitmap == null) blurredBitmap = ImageBlur.blur(bitmap, radius, false, config);
            // The input is recycled only when a separate bitmap came back. Callers must not reuse
            // the bitmap they passed in.
            if (bitmap != blurredBitmap) bitmap.recycle();
            return blurredBitmap;
        }
    }

    /**
     * Same sizing as loadBlurredBitmap, but the transformation is RsBlurTransformation.
     */
    public static Bitmap loadRsBlurredBitmap(String path, int blurLevel) {
        if (AppLog.debug)
            Log.e("jdoe", "loadThemeBitmap :" + path);
        try {
            Application application = AppHolder.getInstance().getApplication();
            int screenWidth = ScreenUtil.getScreenWidth(application);
            int screenHeight = ScreenUtil.getScreenHeight(application);
            int width = screenWidth;
            int height = screenHeight;
            if (blurLevel > 0) {
                // Shrink the width with the blur level (at least 80, a multiple of 40) and keep the aspect ratio
                float screenWidthF = screenWidth;
                // Worked example on a 1080-pixel-wide screen. At level 10, 1080 - 1080*10/50 =
                // 864, and 864/40*40 = 840. At any level of 50 or more the subtraction reaches
                // zero or below, so the width is 80 on every screen.
                width = (int) Math.max(80f, screenWidthF - screenWidth * blurLevel / 50f) / 40 * 40;
                // Continuing the example on a 1080x1920 screen: a width of 840 gives a height of
                // (int)(840/1080*1920) = 1493, and a width of 80 gives 142.
                height = (int) (width / screenWidthF * screenHeight);
            }
            LoadOptions loadOptions = new LoadOptions();
            loadOptions.config = Bitmap.Config.ARGB_8888;
            loadOptions.width = width;
            loadOptions.height = height;


            // Paths starting with "content" are decoded as content URIs. Anything else, including
            // a path without a scheme, is treated as a file.
            if (path.startsWith("content")) {
                loadOptions.scheme = "content";
            } else {
                loadOptions.scheme = "file";
            }
            loadOptions.path = path;
            loadOptions.transformation = new RsBlurTransformation(blurLevel);
            return ImageDecoder.decode(application, loadOptions, null, true);
        } catch (Exception e) {
            AppLog.error("BitmapUtils", e);
        }
        return null;
    }

    /**
     * Scales the bitmap through BaseTransformation, then blurs it into a new bitmap of the same
     * size and config.
     */
    public static class BlurTransformation extends BaseTransformation {

        private final int radius;

        public BlurTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        public String getKey() {
            return "BlurTransformation.com.prisario.music.model.image" + radius;
        }

        @Override
        public Bitmap transform(Bitmap bitmap, LoadOptions loadOptions) {
            Bitmap scaledBitmap = super.transform(bitmap, loadOptions);
            if (scaledBitmap == null || scaledBitmap.isRecycled()) return null;
            // With no blur, the scaled bitmap is returned as it is.
            if (radius <= 0) return scaledBitmap;
            Bitmap.Config config = scaledBitmap.getConfig();
            if (config == null) config = Bitmap.Config.ARGB_8888;
            Bitmap blurredBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), config);
            // ImageBlur writes its result into blurredBitmap. The scaled bitmap is left for the
            // caller and is not recycled here.
            ImageBlur.blur(scaledBitmap, blurredBitmap, radius);
            return blurredBitmap;
        }
    }

    /**
     * PictureThemeLoader calls this with level 80. By the sizing rule above, that always decodes
     * at width 80.
     */
    public static Bitmap loadBlurredBitmap(String path, int blurLevel) {
        if (AppLog.debug)
            Log.e("jdoe", "loadThemeBitmap :" + path);
        try {
            Application application = AppHolder.getInstance().getApplication();
            int screenWidth = ScreenUtil.getScreenWidth(application);
            int screenHeight = ScreenUtil.getScreenHeight(application);
            int width = screenWidth;
            int height = screenHeight;
            if (blurLevel > 0) {
                // Shrink the width with the blur level (at least 80, a multiple of 40) and keep the aspect ratio
                float screenWidthF = screenWidth;
                width = (int) Math.max(80f, screenWidthF - screenWidth * blurLevel / 50f) / 40 * 40;
                height = (int) (width / screenWidthF * screenHeight);
            }
            LoadOptions loadOptions = new LoadOptions();
            loadOptions.config = Bitmap.Config.ARGB_8888;
            loadOptions.width = width;
            loadOptions.height = height;


            if (path.startsWith("content")) {
                loadOptions.scheme = "content";
            } else {
                loadOptions.scheme = "file";
            }
            loadOptions.path = path;
            loadOptions.transformation = new BlurTransformation(blurLevel);
            return ImageDecoder.decode(application, loadOptions, null, true);
        } catch (Exception e) {
            AppLog.error("BitmapUtils", e);
        }
        return null;
    }

}

package com.prisario.music.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A plain Java blur: two box blurs per axis, which together weigh pixels like a stack
 * (triangle) blur of the given radius. Used for theme backgrounds and blurred covers.
 */
public class ImageBlur {

    /**
     * Blurs src into dst, a mutable bitmap of the same size; src is left as it was.
     */
    public static void blur(Bitmap src, Bitmap dst, int radius) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        int[] swap = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        int half = Math.max(1, radius / 2);
        for (int pass = 0; pass < 2; pass++) {
            // Each call blurs the rows and transposes, so two calls cover both axes.
            boxBlur(pixels, swap, width, height, half);
            boxBlur(swap, pixels, height, width, half);
        }
        dst.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Returns the blurred bitmap: src itself when reuse is set and src is mutable, else a new
     * bitmap in config.
     */
    public static Bitmap blur(Bitmap src, int radius, boolean reuse, Bitmap.Config config) {
        Bitmap dst = reuse && src.isMutable() ? src
                : Bitmap.createBitmap(src.getWidth(), src.getHeight(), config);
        blur(src, dst, radius);
        return dst;
    }

    /**
     * The form theme code calls where it once used RenderScript; the blur is the same Java blur
     * into a new bitmap, so the context is not needed.
     */
    public static Bitmap blur(Context context, Bitmap src, int radius) {
        Bitmap.Config config = src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888;
        return blur(src, radius, false, config);
    }

    /**
     * Box-blurs each row of in (width x height) and writes it as a column of out (height x width).
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius) {
        int size = radius * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | b / size;
                // Slide the window: add the pixel entering on the right, drop the one leaving.
                int next = in[row + Math.min(x + radius + 1, width - 1)];
                int last = in[row + Math.max(x - radius, 0)];
                a += (next >>> 24) - (last >>> 24);
                r += ((next >> 16) & 0xff) - ((last >> 16) & 0xff);
                g += ((next >> 8) & 0xff) - ((last >> 8) & 0xff);
                b += (next & 0xff) - (last & 0xff);
            }
        }
    }
}

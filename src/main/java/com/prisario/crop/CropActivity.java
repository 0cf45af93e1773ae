package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The screen {@link ImageCropper} starts. It shows nothing: it cuts the largest centred area of
 * the requested aspect ratio out of the source, scales it down to the maximum result size, writes
 * it as a JPEG to the output file Uri and finishes with the result.
 */
public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(ImageCropper.EXTRA_OUTPUT);
        try {
            crop(intent, output);
            setResult(RESULT_OK, new Intent().putExtra(ImageCropper.EXTRA_OUTPUT, output));
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void crop(Intent intent, Uri output) throws IOException {
        Bitmap source = decode(intent.getParcelableExtra(ImageCropper.EXTRA_SOURCE),
                intent.getIntExtra(ImageCropper.EXTRA_MAX_BITMAP_SIZE, 0));
        int width = source.getWidth();
        int height = source.getHeight();
        float aspectX = intent.getFloatExtra(ImageCropper.EXTRA_ASPECT_X, 0);
        float aspectY = intent.getFloatExtra(ImageCropper.EXTRA_ASPECT_Y, 0);
        if (aspectX > 0 && aspectY > 0) {
            // Too wide: keep the full height; too tall: keep the full width.
            if (width * aspectY > height * aspectX) {
                width = Math.round(height * aspectX / aspectY);
            } else {
                height = Math.round(width * aspectY / aspectX);
            }
        }
        float scale = 1f;
        int maxWidth = intent.getIntExtra(ImageCropper.EXTRA_MAX_WIDTH, 0);
        int maxHeight = intent.getIntExtra(ImageCropper.EXTRA_MAX_HEIGHT, 0);
        if (maxWidth > 0 && maxHeight > 0) {
            scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height, matrix, true);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Decodes the picture, halving it while its longer side exceeds maxSize (0: no limit).
     */
    private Bitmap decode(Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sampleSize = 1;
        while (maxSize > 0 && Math.max(options.outWidth, options.outHeight) / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("Not an image: " + uri);
            }
            return bitmap;
        }
    }
}

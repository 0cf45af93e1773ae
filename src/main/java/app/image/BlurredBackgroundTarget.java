/*
 * Shows a Glide load as a View's background rather than as an image content drawable. Each
 * drawable it receives, whether error, placeholder or loaded bitmap, is wrapped in a
 * RoundedDrawable with the radius given at construction.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.CustomViewTarget;

import skin.RoundedDrawable;

import com.bumptech.glide.request.transition.Transition;

public class BlurredBackgroundTarget extends CustomViewTarget<View, Bitmap> {

    /**
     * Corner radius applied to every wrapped drawable; a radius of 0 is passed by
     * ImageLoader.loadBlurredBackground.
     */
    private final int radius;

    public BlurredBackgroundTarget(View view, int radius) {
        super(view);
        this.radius = radius;
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // A null error drawable is not wrapped, so the background is removed.
        if (errorDrawable != null) {
            RoundedDrawable drawable = new RoundedDrawable(errorDrawable);
            drawable.setRadius(radius);
            errorDrawable = drawable;
        }
        getView().setBackground(errorDrawable);
    }

    @Override
    protected void onResourceLoading(Drawable placeholder) {
        if (placeholder != null) {
            RoundedDrawable drawable = new RoundedDrawable(placeholder);
            drawable.setRadius(radius);
            placeholder = drawable;
        }
        getView().setBackground(placeholder);
    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {
        // On clear, the background is replaced by the placeholder, or by nothing when it is null,
        // so the view stops showing the released bitmap.
        if (placeholder != null) {
            RoundedDrawable drawable = new RoundedDrawable(placeholder);
            drawable.setRadius(radius);
            placeholder = drawable;
        }
        getView().setBackground(placeholder);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // The view's Resources give the drawable the screen density for scaling the bitmap.
        BitmapDrawable drawable = new BitmapDrawable(getView().getResources(), resource);
        RoundedDrawable background = new RoundedDrawable(drawable);
        background.setRadius(radius);
        getView().setBackground(background);
    }
}

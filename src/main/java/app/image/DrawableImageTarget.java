/*
 * Shows a Glide drawable load in an ImageView through setImageDrawable. Only failure and success
 * change the view.
 */
package app.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomViewTarget;

import com.bumptech.glide.request.transition.Transition;

public class DrawableImageTarget extends CustomViewTarget<ImageView, Drawable> {

    public DrawableImageTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // A null error drawable clears the image.
        view.setImageDrawable(errorDrawable);
    }


    /**
     * Nothing is set while loading, so the previous image stays visible until the result or error
     * arrives.
     */
    @Override
    protected void onResourceLoading(Drawable placeholder) {

    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {

    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        view.setImageDrawable(resource);
    }
}

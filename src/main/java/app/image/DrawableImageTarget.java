package app.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import target.ViewLoadTarget;

import transition.LoadTransition;

/**
 * Shows the loaded or error drawable directly in the ImageView.
 */
public class DrawableImageTarget extends ViewLoadTarget<ImageView, Drawable> {

    public DrawableImageTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        view.setImageDrawable(errorDrawable);
    }


    /**
     * On start and clear the current image stays, and the placeholder is not shown.
     */
    @Override
    protected void onLoadStarted(Drawable placeholder) {

    }

    @Override
    protected void onLoadCleared(Drawable placeholder) {

    }

    @Override
    public void onResourceReady(Drawable resource, LoadTransition<? super Drawable> transition) {
        view.setImageDrawable(resource);
    }
}

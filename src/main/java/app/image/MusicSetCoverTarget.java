/*
 * Loads a music set's cover as a bitmap and uses it to add a home-screen shortcut for that set.
 * Failure and clear still add the shortcut, with a null bitmap. A flag lets the shortcut be added
 * at most once per target.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.prisario.music.entity.MusicSet;

import app.music.HomeScreenHelper;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import util.AppHolder;

public class MusicSetCoverTarget extends CustomTarget<Bitmap> {

    private final MusicSet musicSet;
    /**
     * Set on the first callback, so a later success, failure or clear adds nothing more.
     */
    private boolean saved;

    public MusicSetCoverTarget(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // On failure the shortcut is still created, without a cover bitmap.
        onResourceReady(null, null);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (saved) {
            return;
        }
        saved = true;
        HomeScreenHelper.addShortcut(AppHolder.getInstance().getContext(), musicSet, resource);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // A clear before any result also creates the shortcut without a bitmap.
        onResourceReady(null, null);
    }
}

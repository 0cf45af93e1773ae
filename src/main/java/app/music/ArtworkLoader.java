package app.music;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Plays the favourite "pop" on a heart button after it was toggled: the view grows and springs
 * back to its size.
 */
public final class ArtworkLoader {

    private static final ArtworkLoader INSTANCE = new ArtworkLoader();

    private ArtworkLoader() {
    }

    public static ArtworkLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Scales the view from 70% back to full size with a small overshoot, in 300 ms.
     */
    public void animate(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 0.7f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.7f, 1f));
        set.setDuration(300);
        set.setInterpolator(new OvershootInterpolator(3f));
        set.start();
    }
}

/*
 * A full-screen guide overlay that blocks touches to what lies beneath. It labels two sample items
 * as having zero tracks and moves them up and down in a loop until its button closes the fragment.
 * The animations are started in onStart and cleared in onStop, so they run only while the fragment
 * is visible.
 */
package app.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import app.base.BaseFragment;

import media.adfree.music.mp3player.R;

public class GuideFragment extends BaseFragment implements View.OnClickListener {
    private View leftItem;
    private View rightItem;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gide;
    }

    @Override
    public void onViewCreated(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Returning true consumes every touch on the overlay, so none reach the views behind it.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        leftItem = contentView.findViewById(R.id.gide_item_1);
        rightItem = contentView.findViewById(R.id.gide_item_2);
        ((TextView) contentView.findViewById(R.id.music_item_artist)).setText("0 " + getString(R.string.track));
        ((TextView) contentView.findViewById(R.id.music_item_artist2)).setText("0 " + getString(R.string.track));
        contentView.findViewById(R.id.gide_button).setOnClickListener(this);
    }


    protected void startAnimations() {
        // The item moves up by its own height over 1.5 s with an accelerate-decelerate curve,
        // repeating forever after a 2 s start offset.
        TranslateAnimation upAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);
        upAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        upAnimation.setRepeatCount(Animation.INFINITE);
        upAnimation.setDuration(1500);
        upAnimation.setStartOffset(2000);

        TranslateAnimation downAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        downAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        downAnimation.setDuration(1500);
        downAnimation.setRepeatCount(Animation.INFINITE);
        downAnimation.setStartOffset(2000);

        // The two items move in opposite directions: the left one moves down and the right one up.
        leftItem.startAnimation(downAnimation);
        rightItem.startAnimation(upAnimation);
    }

    @Override
    public void onClick(View v) {
        closeFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing first keeps a repeated onStart from leaving older animations attached before
        // the new ones start.
        leftItem.clearAnimation();
        rightItem.clearAnimation();
        startAnimations();
    }

    @Override
    public void onStop() {
        leftItem.clearAnimation();
        rightItem.clearAnimation();
        super.onStop();
    }
}

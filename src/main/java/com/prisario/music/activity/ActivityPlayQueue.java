/*
 * Shows the play queue. QueueFragment fills the main container and, when bottom control is
 * enabled, a mini player and a full control fragment fill two banner slots inside a sliding-up
 * panel. Sliding the panel cross-fades those two banners, and the end states fix their visibility.
 * Fragments are added only on first creation. Back collapses an expanded panel before leaving the
 * screen.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.home.fragment.ControlFragment;
import app.home.fragment.MiniPlayerFragment;
import app.home.fragment.QueueFragment;

import app.music.AppExitHelper;

import media.adfree.music.mp3player.R;

public class ActivityPlayQueue extends BaseActivity {

    private SlidingUpPanelLayout slidingPanel;
    private boolean hasBottomControl;

    /**
     * The flag travels as an extra, and initView reads it with a default of true.
     */
    public static void start(Context context, boolean hasBottom) {
        Intent intent = new Intent(context, ActivityPlayQueue.class);
        intent.putExtra("hasBottomControl", hasBottom);
        context.startActivity(intent);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        hasBottomControl = getIntent().getBooleanExtra("hasBottomControl", true);
        // Without bottom control the whole bottom layout is GONE, and no banner fragments are
        // added.
        findViewById(R.id.bottom_layout).setVisibility(hasBottomControl ? View.VISIBLE : View.GONE);

        slidingPanel = findViewById(R.id.main_sliding_up_panel);

        final View bannerView1 = findViewById(R.id.main_fragment_banner);
        final View bannerView2 = findViewById(R.id.main_fragment_banner_2);

        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Both banners stay visible while sliding, with opposite alphas. At offset 0 the
                // first is opaque and the second transparent, and at 0.25 they are 0.75 and 0.25.
                bannerView1.setVisibility(View.VISIBLE);
                bannerView2.setVisibility(View.VISIBLE);
                bannerView1.setAlpha(1 - slideOffset);
                bannerView2.setAlpha(slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Only the two rest states hide a banner, using INVISIBLE so it keeps its layout
                // space. Other states keep what onPanelSlide set.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    bannerView1.setVisibility(View.VISIBLE);
                    bannerView2.setVisibility(View.INVISIBLE);
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    bannerView1.setVisibility(View.INVISIBLE);
                    bannerView2.setVisibility(View.VISIBLE);
                }
            }
        });

        // On recreation the fragment manager restores the fragments, so they are added only when
        // there is no saved state.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment_container, QueueFragment.newInstance(), QueueFragment.class.getSimpleName());
            if (hasBottomControl) {
                transaction.replace(R.id.main_fragment_banner, MiniPlayerFragment.newInstance(), MiniPlayerFragment.class.getSimpleName());
                transaction.replace(R.id.main_fragment_banner_2, ControlFragment.newInstance(), ControlFragment.class.getSimpleName());
            }
            // Does not throw if the activity state has already been saved.
            transaction.commitAllowingStateLoss();

            if (hasBottomControl) {
                AppExitHelper.attach(this, true);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_queue;
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // With no back stack, an expanded panel is collapsed instead of closing the screen.
            if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                return;
            }
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}

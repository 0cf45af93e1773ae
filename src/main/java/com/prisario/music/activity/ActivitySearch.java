package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import app.home.fragment.SearchFragment;
import media.adfree.music.mp3player.R;

/**
 * The search screen: holds SearchFragment, which closes the screen with its back button.
 */
public class ActivitySearch extends BaseActivity {

    public static void startSearch(Activity activity) {
        activity.startActivity(new Intent(activity, ActivitySearch.class));
    }

    /**
     * The search page leaves its status bar space empty, so the content starts below the bar.
     */
    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        // After recreation the fragment manager has put the page back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, SearchFragment.newInstance())
                    .commit();
        }
    }
}

package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import app.audio.AudioController;
import app.base.BaseFragment;
import app.dialog.ResumePlayDialog;
import app.home.fragment.GuideFragment;
import app.home.fragment.MainFragment;
import app.home.fragment.MiniPlayerFragment;
import app.home.fragment.PlaylistFragment;
import app.home.fragment.SlidingMenuFragment;
import app.music.AppExitHelper;
import app.music.MusicPreferences;
import media.adfree.music.mp3player.R;
import sync.DataSync;

/**
 * The start screen: the page the drawer last chose (the library tabs, or the playlists) above the
 * mini player, and the drawer menu that slides in from the left. It holds the floating button and
 * the "jump to the playing song" view for the page's list.
 */
public class MainActivity extends BaseActivity {
    private DrawerLayout drawerLayout;
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        drawerLayout = (DrawerLayout) contentView;
        floatButton = contentView.findViewById(R.id.main_float_button);
        locationView = contentView.findViewById(R.id.recyclerview_location);
        // After recreation the fragment manager has put the fragments back itself.
        SlidingMenuFragment menu = (SlidingMenuFragment) getSupportFragmentManager().findFragmentById(R.id.main_menu_container);
        if (savedInstanceState == null) {
            menu = new SlidingMenuFragment();
            // The drawer saves index 1 for the playlists page; anything else is the library.
            Fragment page = MusicPreferences.getInstance().getMenuIndex() == 1
                    ? PlaylistFragment.newInstance() : MainFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, page)
                    .replace(R.id.main_fragment_banner, MiniPlayerFragment.newInstance())
                    .replace(R.id.main_menu_container, menu)
                    .commit();
            AppExitHelper.attach(this, true);
            offerResume();
            if (DataSync.isNeedImport(this)) {
                ActivityDataImport.start(this);
            }
        }
        drawerLayout.addDrawerListener(menu);
        updateFloatingViews();
    }

    /**
     * When the last session stopped in the middle of a song, asks whether to go on with it, unless
     * the user chose not to be asked again.
     */
    private void offerResume() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        if (preferences.getBoolean("resume_play_dialog", true) && preferences.getMusicProgress()[1] > 0
                && !AudioController.getInstance().isPlaying()) {
            ResumePlayDialog.newInstance().show(getSupportFragmentManager(), null);
        }
    }

    /**
     * A swipe from the left edge opens the drawer here instead of closing the screen.
     */
    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Lays the guide over the whole screen; it removes itself when dismissed.
     */
    public void showGuide() {
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new GuideFragment())
                .commitAllowingStateLoss();
    }

    /**
     * Puts page in place of the current one, optionally on the back stack and with a fade.
     */
    public void showFragment(Fragment page, boolean addToBackStack, boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.replace(R.id.main_fragment_container, page);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
        updateFloatingViews();
    }

    /**
     * The page shown above the mini player.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /**
     * Posted, so a page whose transaction is still queued has been added by then.
     */
    @Override
    public void updateFloatingViews() {
        floatButton.post(new Runnable() {
            @Override
            public void run() {
                Fragment page = getCurrentFragment();
                if (page instanceof BaseFragment) {
                    ((BaseFragment) page).resetFloatingViewState(floatButton, locationView);
                } else {
                    floatButton.bindRecyclerView(null, null);
                    locationView.setAllowShown(false);
                }
            }
        });
    }

    /**
     * The library or a list setting (such as the shuffle button) changed: the page binds the
     * floating views again.
     */
    @Override
    public void refresh() {
        updateFloatingViews();
    }

    @Override
    public void onBackPressed() {
        // The layout is missing while the music permission is still being asked for.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
}

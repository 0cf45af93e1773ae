package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import app.base.BaseFragment;
import app.home.fragment.AlbumDetailFragment;
import app.music.HomeScreenHelper;
import app.music.MusicSetUtil;
import media.adfree.music.mp3player.R;

/**
 * One set's screen (an album, artist, folder, genre or playlist): holds its AlbumDetailFragment
 * and hands the page the shuffle button and the "jump to the playing song" view.
 */
public class ActivityRelativeAlbum extends BaseActivity {
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;

    public static void startAlbum(Context context, MusicSet musicSet, boolean isExpand) {
        Intent intent = new Intent(context, ActivityRelativeAlbum.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        intent.putExtra("KEY_EXPAND", isExpand);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_relative_album;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        floatButton = findViewById(R.id.main_float_button);
        locationView = findViewById(R.id.recyclerview_location);
        // The page's song list is a child fragment that appears later; each new view rebinds.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle state) {
                updateFloatingViews();
            }
        }, true);
        // After recreation the fragment manager has put the page back itself.
        if (savedInstanceState == null) {
            MusicSet musicSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
            if (musicSet == null) {
                // a home-screen shortcut carries the set as JSON
                musicSet = MusicSetUtil.parseMusicSet(getIntent().getStringExtra(HomeScreenHelper.EXTRA_MUSIC_SET));
            }
            boolean isExpand = getIntent().getBooleanExtra("KEY_EXPAND", false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, AlbumDetailFragment.newInstance(musicSet, isExpand))
                    .commit();
        }
    }

    @Override
    public void updateFloatingViews() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).resetFloatingViewState(floatButton, locationView);
        }
    }
}

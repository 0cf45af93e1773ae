/*
 * Shows one music set under a collapsing app bar, with a child MusicListFragment holding its track
 * list. onViewCreated reads the arguments, wires up the toolbar and app bar, and gives a tall
 * cover header only to set ids -5, -4 and -8. It adds the child list on first creation and then
 * calls refresh, whose startLoad leads to loadData and then onDataLoaded updating the cover, title
 * and app bar scrolling. onEvent retitles the screen when a rename pair involving this set
 * arrives. onOffsetChanged fades the cover and the collapsing toolbar as the bar scrolls.
 */
package app.home.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.index.RecyclerLocationView;

import app.artwork.MusicSetPair;
import app.base.BaseFragment;
import app.behavior.AppBarScrollHelper;
import app.data.MusicDataManager;
import app.image.ImageLoader;
import app.math.MathUtil;
import app.music.MusicSetUtil;
import app.music.ToolbarStyler;
import app.popup.MusicSetMenuPopup;
import app.util.ScreenUtil;

import media.adfree.music.mp3player.R;

public class AlbumDetailFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener, Toolbar.OnMenuItemClickListener {
    private MusicSet musicSet;
    private CoordinatorLayout coordinatorLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private MaskImageView coverImage;
    private AppBarLayout appBar;
    private Toolbar toolbar;

    /**
     * The set is stored as a parcelable argument and isExpand under KEY_SHOW_ADVER.
     */
    public static AlbumDetailFragment newInstance(MusicSet musicSet, boolean isExpand) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("KEY_MUSIC_SET", musicSet);
        args.putBoolean("KEY_SHOW_ADVER", isExpand);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments the fragment falls back to a tracks set built from the activity, so
     * musicSet is non-null once onViewCreated has run.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            musicSet = args.getParcelable("KEY_MUSIC_SET");
            args.getBoolean("KEY_SHOW_ADVER", false);
        } else {
            musicSet = MusicSetUtil.createTracksSet(activity);
        }
    }

    @Override
    public void onEvent(Object message) {
        super.onEvent(message);
        if (message instanceof MusicSetPair) {
            MusicSetPair pair = (MusicSetPair) message;
            MusicSet oldSet = pair.getFirst();
            MusicSet newSet = pair.getSecond();
            // The event matches when either the old or the new set equals this one. The name is
            // then copied from the new set, and both toolbars get the same title.
            if (oldSet.equals(musicSet) || newSet.equals(musicSet)) {
                musicSet.setName(newSet.getName());
                toolbar.setTitle(MusicSetUtil.getDisplayPath(musicSet));
                collapsingToolbar.setTitle(toolbar.getTitle());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    @Override
    protected Object loadData(Object key) {
        // loadMusicCount is called on the set, and the same instance is returned as the load
        // result.
        MusicDataManager.getInstance().loadMusicCount(musicSet);
        return musicSet;
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        readArguments();

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(MusicSetUtil.getDisplayPath(musicSet));
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        ToolbarStyler.apply(toolbar);
        toolbar.inflateMenu(R.menu.menu_fragment_main);
        // The shared main menu is reused here with its appwall item hidden.
        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(false);
        toolbar.setOnMenuItemClickListener(this);

        coordinatorLayout = rootView.findViewById(R.id.coordinator_layout);
        collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
        collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
        coverImage = rootView.findViewById(R.id.musicset_album);

        appBar = contentView.findViewById(R.id.appbar_layout);
        appBar.addOnOffsetChangedListener(this);

        int setType = musicSet.getId();
        // Only ids -5, -4 and -8 get a header 60% of the screen height; for example, a 2000 px
        // screen gives 1200 px. Other ids turn the collapsing title off, which onDataLoaded then
        // uses to skip loading the cover.
        if (setType == -5 || setType == -4 || setType == -8) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            int screenHeight = ScreenUtil.getScreenHeight(activity);
            params.height = (int) (screenHeight * 0.6f);
            collapsingToolbar.setLayoutParams(params);

            coverImage.setMaskColor(0x33000000);
            ImageLoader.loadMusicSetCover(coverImage, musicSet, R.drawable.th_album_large);
        } else {
            collapsingToolbar.setTitleEnabled(false);
        }

        // The child list is added only on first creation, because after a restore the child
        // fragment manager brings it back and a second add would duplicate it.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.main_fragment_container, MusicListFragment.newInstance(musicSet), MusicListFragment.class.getSimpleName()).commitAllowingStateLoss();
        }

        refresh();
    }

    @Override
    protected void onDataLoaded(Object key, Object result) {
        // The check for a destroyed activity keeps the cover load from starting after the activity
        // has gone.
        if (collapsingToolbar.isTitleEnabled() && !activity.isDestroyed()) {
            ImageLoader.loadMusicSetCover(coverImage, musicSet, R.drawable.th_album_large);
        }

        toolbar.setTitle(MusicSetUtil.getDisplayPath(musicSet));
        collapsingToolbar.setTitle(toolbar.getTitle());
        // The app bar scrolls only when the set has at least one track.
        AppBarScrollHelper.setScrollEnabled(coordinatorLayout, musicSet.getMusicCount() > 0);
    }

    @Override
    public void resetFloatingViewState(CustomFloatingActionButton floatingButton, RecyclerLocationView locationView) {
        super.resetFloatingViewState(floatingButton, locationView);
        // The reset is forwarded to whatever fragment is in the child container, which is normally
        // the MusicListFragment added above.
        if (getHost() != null) {
            BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (fragment != null) {
                fragment.resetFloatingViewState(floatingButton, locationView);
            }
        }
    }

    public void collapseAppBar() {
        appBar.setExpanded(false, false);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                ActivitySearch.startSearch(activity);
                break;
            case R.id.menu_more:
                // If the toolbar holds no view with this item's id, the popup has no anchor, so
                // the click is reported as unhandled.
                if (toolbar.findViewById(item.getItemId()) == null) {
                    return false;
                }
                new MusicSetMenuPopup((BaseActivity) activity, musicSet).show(toolbar);
                break;
        }
        // Every other item id, including ones not handled above, is reported as handled.
        return true;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int absOffset = Math.abs(offset);
        float scrollRange = appBarLayout.getTotalScrollRange();
        // The cover fades from 1 to 0 over the whole scroll range. With a range of 400 and an
        // offset of -100, alpha is 0.25 and the cover shows at 0.75. A zero range is treated as no
        // fade.
        float alpha = scrollRange > 0 ? absOffset / scrollRange : 0;
        coverImage.setAlpha(1 - alpha);

        float toolbarHeight = this.toolbar.getHeight();
        float threshold = toolbarHeight * 0.5f;
        // The collapsing toolbar fades over a stretch half a toolbar tall. With a range of 400 and
        // a toolbar 112 high, the threshold is 56, so it stays opaque up to an offset of 288 and
        // reaches 0 at 344, before clamping.
        alpha = (appBarLayout.getTotalScrollRange() - absOffset - threshold) / threshold;
        collapsingToolbar.setAlpha(MathUtil.clamp(alpha, 0, 1));
    }

    @Override
    public void refresh() {
        startLoad();
    }
}

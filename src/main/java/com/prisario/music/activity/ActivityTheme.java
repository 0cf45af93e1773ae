/*
 * Shows a horizontal list of the store's preset themes above a live preview of the main screen,
 * and turns a picked, cropped image into a new picture theme. initView builds the toolbar, puts
 * MainFragment and MiniPlayerFragment in as the preview, attaches the adapter and calls startLoad;
 * the loaded list lands in onDataLoaded. Image results arrive as request 1, which starts the
 * cropper, and then request 2. The cropped file becomes a PictureColorTheme on a worker thread,
 * and the result is applied back on the main thread. A ThemeChangedEvent reloads the list, and
 * onThemeChanged repaints the background and toggles the edit menu item.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.crop.ImageCropper;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.ScaleRelativeLayout;
import com.prisario.music.view.index.RecyclerLocationView;

import cover.MusicCoverUtil;

import theme.ThemeChangedEvent;
import theme.ThemeHolder;
import theme.ThemeManager;

import app.base.BaseFragment;

import app.home.fragment.MainFragment;
import app.home.fragment.MiniPlayerFragment;
import app.music.AppExitHelper;
import app.ui.adapter.ThemeAdapter;

import java.util.List;

import media.adfree.music.mp3player.R;

import app.theme.Theme;

import app.data.AsyncRunner;

import app.util.MainThreadExecutor;
import app.util.ScreenUtil;
import util.StatusBarUtil;
import util.ViewUtils;

public class ActivityTheme extends BaseActivity {

    /**
     * Handed to the fragment in the main container so it can set their state; initView starts both
     * hidden and disabled.
     */
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;

    private MenuItem editMenuItem;
    private RecyclerView recyclerView;
    private ThemeAdapter adapter;
    private Toolbar toolbar;
    private View fragmentParent;

    private ScaleRelativeLayout scaleLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Set true before each startLoad; while true, onDataLoaded scrolls the list to the selected
     * theme.
     */
    private boolean initialLoad;

    @Override
    public void updateFloatingViews() {
        // Posted so the fragment lookup runs on a later pass of the main loop rather than inside
        // initView, where the transaction committed just before it may not have run yet. With no
        // fragment, the button is unbound and the location view stays hidden.
        floatButton.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment != null) {
                    fragment.resetFloatingViewState(floatButton, locationView);
                } else {
                    floatButton.bindRecyclerView(null, null);
                    locationView.setAllowShown(false);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.lock_screen_theme);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_theme);
        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(false);
        // Kept so onThemeChanged can show or hide the edit item for each theme.
        editMenuItem = toolbar.getMenu().findItem(R.id.menu_edit);
        toolbar.setOnMenuItemClickListener(this::onToolbarMenuClick);

        floatButton = findViewById(R.id.main_float_button);
        floatButton.setShowEnabled(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        scaleLayout = contentView.findViewById(R.id.scale_relative_layout);
        scaleLayout.setInterceptTouchEvent(true);
        fragmentParent = contentView.findViewById(R.id.main_fragment_parent);

        // The two preview fragments are replaced on every initView, and the state-loss variant
        // lets the commit go through even after state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment_container, MainFragment.newInstance(), MainFragment.class.getSimpleName())
                .replace(R.id.main_fragment_banner, MiniPlayerFragment.newInstance(), MiniPlayerFragment.class.getSimpleName())
                .commitAllowingStateLoss();

        recyclerView = contentView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ThemeAdapter(this);
        recyclerView.setAdapter(adapter);
        updateFloatingViews();

        // Attached only on a fresh start, not when the activity is recreated with saved state.
        if (savedInstanceState == null) {
            AppExitHelper.attach(this, false);
        }
        initialLoad = true;
        startLoad();
    }

    @Override
    protected Object loadInBackground(Object data) {
        // The data argument is ignored; the result is the store's preset list, with true passed as
        // the flag to getPresetThemes.
        return ((ThemeManager) ThemeManager.getInstance().getThemeStore()).getPresetThemes(true);
    }

    @Override
    protected void onDataLoaded(Object data, Object result) {
        adapter.setThemes((List) result);
        if (initialLoad) {
            int position = adapter.getSelectedPosition();
            // Only positions past the third item are scrolled to, at offset 0 so the selected
            // theme sits at the left edge. For example, position 5 scrolls, while position 2
            // leaves the list at its start.
            if (position > 2) {
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }


    private boolean onToolbarMenuClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                // The current theme is cast to PictureColorTheme; the item is only visible when
                // onThemeChanged saw theme type 2.
                ActivityThemeEdit.openEditor(this, (PictureColorTheme) ThemeManager.getInstance().getCurrentTheme());
                break;
        }
        return true;
    }

    // Request 1 returns a picked image, request 2 the cropped result.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                // cropPickedImage starts the cropper with request code 2, so the cropped file
                // comes back through the branch below.
                runOnUiThread(() -> cropPickedImage(data));
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK && data != null) {
                // If the output URI or its path is missing, the result is dropped without any
                // message.
                Uri uri = ImageCropper.getOutput(data);
                String path = uri != null ? uri.getPath() : null;
                if (path != null) {
                    setPictureFromPath(path);
                }
            }
        }
    }

    private void cropPickedImage(Intent data) {
        int width = ScreenUtil.getScreenWidth(this);
        int height = ScreenUtil.getScreenHeight(this);
        ImageCropper.CropOptions options = new ImageCropper.CropOptions();
        // The aspect ratio and the maximum result size are both the screen size. On a 1080×2340
        // screen this gives a 1080:2340 crop no larger than 1080×2340, and the bitmap size limit
        // is 2340.
        options.setMaxBitmapSize(height);
        ImageCropper.of(data.getData(), Uri.fromFile(MusicCoverUtil.getCropFile()))
                .withAspectRatio(width, height)
                .withMaxResultSize(width, height)
                .withOptions(options)
                .start(this, 2);
    }

    private void setPictureFromPath(String path) {
        Context context = getApplicationContext();
        // The application context is what the worker hands to prepareResources.
        AsyncRunner.execute(() -> loadPictureTheme(path, context));
    }

    private void loadPictureTheme(String path, Context context) {
        ThemeManager store = (ThemeManager) ThemeManager.getInstance().getThemeStore();
        PictureColorTheme theme = store.createPictureTheme(path);
        // If preparing resources fails, the theme is neither stored nor applied, and the user sees
        // nothing.
        if (theme.prepareResources(context)) {
            store.addSkinTheme(theme);
            // setTheme and the adapter changes are posted to the main thread through
            // MainThreadExecutor.
            MainThreadExecutor.getInstance().post(() -> applyPictureTheme(theme));
        }
    }

    private void applyPictureTheme(PictureColorTheme theme) {
        ThemeManager.getInstance().setTheme(theme);
        // The theme is made current even if the list does not exist yet.
        if (adapter != null) {
            adapter.addTheme(theme);
            recyclerView.scrollToPosition(1);
        }
    }

    /**
     * Removes the theme from the store first, then from the list if the adapter exists.
     */
    public void removeSkinTheme(DefaultColorTheme theme) {
        ((ThemeManager) ThemeManager.getInstance().getThemeStore()).removeSkinTheme(theme);
        if (adapter != null)
            adapter.removeTheme(theme);
    }

    @Override
    public boolean applyTheme(Theme theme, Object type, View view) {
        // Only the activityBackgroundColor tag is handled here, by painting the theme's gradient,
        // which requires a DefaultColorTheme. Every other tag goes to BaseActivity.
        if ("activityBackgroundColor".equals(type)) {
            ViewUtils.setBackground(view, ((DefaultColorTheme) theme).getGradientDrawable());
            return true;
        }
        return super.applyTheme(theme, type, view);
    }


    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // The preview container's background follows every theme change, like the activity
        // background in applyTheme.
        ViewUtils.setBackground(fragmentParent, ((DefaultColorTheme) theme).getGradientDrawable());
        if (adapter != null) {
            adapter.applyTheme(theme);
            // This sits inside the adapter check, so it runs only once initView has set both
            // adapter and editMenuItem.
            editMenuItem.setVisible(theme.getThemeType() == 2);
        }
    }

    @Override
    public void onEvent(Object message) {
        // ThemeHolder messages return early and never reach super.onEvent. A ThemeChangedEvent
        // reloads the list and is then also passed on to super.
        if (message instanceof ThemeHolder) {
            return;
        } else if (message instanceof ThemeChangedEvent) {
            initialLoad = true;
            startLoad();
        }
        super.onEvent(message);
    }
}

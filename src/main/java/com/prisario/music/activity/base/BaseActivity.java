package com.prisario.music.activity.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prisario.base.activity.BActivity;

import app.audio.AudioController;
import app.base.Refreshable;
import app.data.AsyncRunner;
import app.music.RingtoneHelper;
import app.skin.SkinResolver;
import app.theme.NativeAdListener;
import app.theme.Theme;
import app.util.DensityUtil;
import media.adfree.music.mp3player.R;
import theme.ThemeHolder;
import theme.ThemeManager;

/**
 * Base of the player's screens. Before the layout is built it makes sure the app may read the
 * music on the device, asking the user when needed (the answer goes to onPermissionResult). Once
 * the layout exists it is coloured with the theme, and the screen follows playback and theme
 * changes as a Refreshable until it is destroyed. It also runs background loads
 * (loadInBackground on a worker, onDataLoaded on the main thread), closes on a swipe from the
 * left edge, and reports turns between portrait and landscape.
 */
public abstract class BaseActivity extends BActivity implements Refreshable, NativeAdListener {

    private static final int REQUEST_READ_MUSIC = 0x5A;

    private boolean permissionAsked;
    private Bundle pendingState;
    /**
     * Where a swipe from the left edge started, or -1 when no such swipe is under way.
     */
    private float swipeStartX = -1;
    private float swipeStartY;

    /**
     * The window style follows the current theme before anything is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int style = resolveThemeStyle(ThemeManager.getInstance().getCurrentTheme());
        if (style != 0) {
            setTheme(style);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The style resource the screen's window uses with a theme; 0 keeps the manifest's. A screen
     * that the manifest gives a window style of its own keeps it; the others follow the theme.
     */
    protected int resolveThemeStyle(Theme theme) {
        try {
            if (getPackageManager().getActivityInfo(getComponentName(), 0).getThemeResource() != R.style.AppTheme) {
                return 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        return SkinResolver.resolveThemeStyle(this, theme);
    }

    @Override
    protected void setupStatusBar() {
        super.setupStatusBar();
        if (!shouldShowToolbar()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Builds the layout once the app may read the music; until the user has answered, the
     * content waits and the state is kept for it.
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {
        if (!permissionAsked && getLayoutId() != 0 && !canReadMusic()) {
            permissionAsked = true;
            pendingState = savedInstanceState;
            ActivityCompat.requestPermissions(this, new String[]{getReadMusicPermission()}, REQUEST_READ_MUSIC);
            return;
        }
        super.initContent(savedInstanceState);
        if (contentView != null) {
            applyTheme();
        }
        AudioController.getInstance().addListener(this);
    }

    /**
     * Coming back (from the system's write-settings screen, say) finishes a ringtone request that
     * waited for the permission.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RingtoneHelper.resumeRingtoneRequest();
    }

    /**
     * Hands the screen the current theme, once, after initView: onThemeChanged colours the content
     * and runs the screen's own theme set-up.
     */
    protected void applyTheme() {
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    /**
     * Colours the content again with the new theme. Screens that set their own content
     * (getLayoutId 0) colour it themselves.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        if (contentView != null) {
            ThemeManager.getInstance().applyTheme(contentView, theme, this);
        }
    }

    /**
     * A ThemeHolder comes from the picture loader when the theme's cover picture changed or went
     * away: the open screen is coloured again with it.
     */
    @Override
    public void onEvent(Object event) {
        if (event instanceof ThemeHolder) {
            onThemeChanged(((ThemeHolder) event).getTheme());
        }
    }

    /**
     * Offered each view of the content that has an android:tag, before the default colouring.
     * A screen returns true for the tags it styles itself and hands the others to super.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    private boolean canReadMusic() {
        return ContextCompat.checkSelfPermission(this, getReadMusicPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    private static String getReadMusicPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_MUSIC) {
            onPermissionResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            // The content is built whatever the answer, unless onPermissionResult built it.
            if (contentView == null && !isFinishing()) {
                initContent(pendingState);
            }
        }
    }

    /**
     * The user's answer to the music permission request, given before the content is built.
     */
    protected void onPermissionResult(boolean isPermitted) {
    }

    @Override
    protected void onDestroy() {
        AudioController.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * A screen without a top bar hides the status bar too.
     */
    protected boolean shouldShowToolbar() {
        return true;
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSwipeBackEnabled()) {
            trackSwipeBack(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A drag that starts within 24dp of the left edge and is released more than a third of the
     * screen width to the right, moving more sideways than down, goes back.
     */
    private void trackSwipeBack(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swipeStartX = ev.getX() < DensityUtil.dpToPx(this, 24) ? ev.getX() : -1;
                swipeStartY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (swipeStartX >= 0) {
                    float dx = ev.getX() - swipeStartX;
                    float dy = Math.abs(ev.getY() - swipeStartY);
                    if (dx > getWindow().getDecorView().getWidth() / 3f && dx > dy * 2) {
                        onBackPressed();
                    }
                }
                swipeStartX = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                swipeStartX = -1;
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean land = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (land != isLandscape) {
            onScreenConfigChanged(land);
        }
    }

    /**
     * The screen turned; isLandscape is updated here.
     */
    protected void onScreenConfigChanged(boolean isLand) {
        isLandscape = isLand;
    }

    /**
     * For a screen that sets its own layout with the shared title bar: shows the screen's title
     * (its manifest label) there.
     */
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.main_title)).setText(getTitle());
    }

    /**
     * Re-binds the screen's floating button and list location view to the list now shown.
     * Screens without them have nothing to do.
     */
    public void updateFloatingViews() {
    }

    /**
     * Events from the screen's dialogs arrive like the ones posted through AudioController.
     */
    @Override
    public void dispatchData(Object data) {
        onEvent(data);
    }

    /**
     * Loads the screen's data again: loadInBackground on a worker, then onDataLoaded.
     */
    protected void startLoad() {
        startLoading(null);
    }

    /**
     * Runs loadInBackground(data) on the data worker, then onDataLoaded(data, result) on the main
     * thread unless the screen is gone by then. Loads run one after another.
     */
    protected void startLoading(Object data) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadInBackground(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed()) {
                            onDataLoaded(data, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs off the main thread; the return value goes to onDataLoaded.
     */
    protected Object loadInBackground(Object data) {
        return null;
    }

    protected void onDataLoaded(Object data, Object result) {
    }
}

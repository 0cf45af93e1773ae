package app.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import app.audio.AudioController;
import app.data.AsyncRunner;
import app.theme.NativeAdListener;
import app.theme.Theme;
import app.util.MainThreadExecutor;
import theme.ThemeManager;

/**
 * Base of the app's fragments: inflates getLayoutId, hands the views to the onViewCreated hook,
 * colours them with the theme (the page's applyTheme hook gets each tagged view first), follows
 * playback and theme changes as a Refreshable while its view exists, and runs background loads
 * (loadData on a worker, onDataLoaded on the main thread).
 */
public abstract class BaseFragment extends Fragment implements Refreshable, NativeAdListener {
    /**
     * The host, set in onAttach.
     */
    protected FragmentActivity activity;
    /**
     * The inflated layout; set before the view hook runs.
     */
    protected View rootView;
    /**
     * The page's own content: the root here, the part under the toolbar in BaseListFragment.
     */
    protected View contentView;
    /**
     * True between onResume and onPause.
     */
    protected boolean fragmentActive;
    /**
     * The current orientation, updated before onOrientationChanged.
     */
    protected boolean landscape;

    protected abstract int getLayoutId();

    /**
     * Called once per view, after rootView and contentView are set and before the fragment
     * starts following playback.
     */
    protected abstract void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = requireActivity();
        landscape = isLandscape(context.getResources().getConfiguration());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        contentView = rootView;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view, getLayoutInflater(), savedInstanceState);
        ThemeManager.getInstance().applyTheme(view, this);
        AudioController.getInstance().addListener(this);
        // The views show the current song from the start, not only after the next change.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentActive = true;
    }

    @Override
    public void onPause() {
        fragmentActive = false;
        super.onPause();
    }

    /**
     * Playback callbacks stop before the views go, since subclasses use them without checks.
     */
    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean nowLandscape = isLandscape(newConfig);
        if (nowLandscape != landscape) {
            landscape = nowLandscape;
            onOrientationChanged(nowLandscape);
        }
    }

    private static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Colours the page's views again with the theme. The host may pass a theme that is only
     * being previewed; a page without views has nothing to colour.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        if (getView() != null) {
            ThemeManager.getInstance().applyTheme(getView(), theme, this);
        }
    }

    /**
     * Offered each of the page's views that has an android:tag, before the default colouring.
     * A page returns true for the tags it styles itself and hands the others to super.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    /**
     * The screen turned; landscape is already updated.
     */
    protected void onOrientationChanged(boolean landscape) {
    }

    /**
     * The host tells a page that it was shown or hidden.
     */
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * The host hands over its floating button and "jump to the playing song" view. A page with a
     * list binds them to it; by default the button is unbound and both stay hidden.
     */
    public void resetFloatingViewState(CustomFloatingActionButton floatingButton, RecyclerLocationView locationView) {
        if (floatingButton != null) {
            floatingButton.bindRecyclerView(null, null);
        }
        if (locationView != null) {
            locationView.setAllowShown(false);
        }
    }

    /**
     * The queue changed: the pages that show it (mini player, controls, drawer) rebuild it.
     */
    @Override
    public void refresh() {
        refreshSongs();
    }

    /**
     * Brings the views up to date with the playback state: by default, shows the current song.
     */
    public void refreshSongs() {
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    /**
     * The manager that shows this page's dialogs: the host activity's.
     */
    public FragmentManager getHostFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    /**
     * Removes this fragment from the manager that holds it.
     */
    public void closeFragment() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    protected void startLoad() {
        startLoad(null);
    }

    /**
     * Runs loadData(key) on the data worker, then onDataLoaded(key, result) on the main thread.
     * Loads run one after another, so results arrive in the order the loads started.
     */
    protected void startLoad(final Object key) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadData(key);
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        onDataLoaded(key, result);
                    }
                });
            }
        });
    }

    /**
     * Runs off the main thread; the return value is handed to onDataLoaded.
     */
    protected Object loadData(Object key) {
        return null;
    }

    /**
     * Main thread. It can arrive after onDestroyView.
     */
    protected void onDataLoaded(Object key, Object result) {
    }
}

package app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import app.base.BaseFragment;

import media.adfree.music.mp3player.R;

/**
 * A page with its own toolbar: a status bar spacer and an AppBarLayout holding the Toolbar, with
 * the getContentLayoutId layout below. A page can instead give its whole layout in getLayoutId;
 * the toolbar is then looked up there by the same ids.
 */
public abstract class BaseListFragment extends BaseFragment {
    protected View statusBarView;
    protected AppBarLayout appBarLayout;
    protected Toolbar toolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_page;
    }

    /**
     * The layout put under the toolbar; 0 when getLayoutId already holds the whole page.
     */
    protected int getContentLayoutId() {
        return 0;
    }

    /**
     * The toolbar parts are found and the content is added before the view hook runs, which gets
     * the whole page, app bar included.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        statusBarView = root.findViewById(R.id.status_bar_space);
        appBarLayout = root.findViewById(R.id.appbar_layout);
        toolbar = root.findViewById(R.id.toolbar);
        // A page shown inside another one (a library tab) is under that page's toolbar.
        if (getParentFragment() != null) {
            statusBarView.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.GONE);
        }
        int contentLayoutId = getContentLayoutId();
        if (contentLayoutId != 0) {
            ViewGroup content = root.findViewById(R.id.list_page_content);
            contentView = inflater.inflate(contentLayoutId, content, false);
            content.addView(contentView);
        }
        return root;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * A null title leaves the toolbar without one.
     */
    protected void setupToolbar(Activity activity, CharSequence title, int navigationIcon, View.OnClickListener onNavigationClick) {
        toolbar.setTitleTextAppearance(activity, R.style.AppToolbarTitle);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(navigationIcon);
        toolbar.setNavigationOnClickListener(onNavigationClick);
    }

    /**
     * Leaves the page as the back key would.
     */
    public void close() {
        activity.onBackPressed();
    }
}

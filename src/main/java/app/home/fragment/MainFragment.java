/*
 * Builds the library screen: a toolbar, plus a tab row in the app bar above a ViewPager2 with one
 * child fragment per tab. onViewCreated loads the tab list from TabHelper and opens the page for
 * the tab type saved in MusicPreferences; onPause saves the current tab type again. The adapter
 * maps each page position to a tab type. Child pages are looked up by the adapter's fragment tag,
 * and that lookup serves both the floating-view reset and the toolbar's "more" menu. Selecting a
 * tab asks the host activity to update its floating views. Resuming or unhiding reports the screen
 * as shown through AppExitHelper, but only when the host is MainActivity.
 */
package app.home.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import java.util.List;

import media.adfree.music.mp3player.R;

import app.tab.TabHelper;
import app.music.AppExitHelper;
import app.music.MusicPreferences;
import app.music.ToolbarStyler;
import app.popup.MusicSetMenuPopup;
import app.ui.adapter.TabFragmentStateAdapter;
import app.base.BaseFragment;
import app.ui.fragment.BaseListFragment;
import util.AppLog;
import app.util.AppStateUtils;
import app.util.DensityUtil;
import app.util.ScreenUtil;
import util.StatusBarUtil;

public class MainFragment extends BaseListFragment implements TabLayout.OnTabSelectedListener, Toolbar.OnMenuItemClickListener {
    private TabPagerAdapter adapter;
    private ViewPager2 pager;
    /**
     * Set in onViewCreated; the adapter reads it for titles, pages and page count.
     */
    private List<TabHelper.TabItem> tabs;

    private TabLayout tabLayout;

    private void applyTabWidths(TabLayout tabLayout) {
        // 每个标签的宽度为屏幕宽度的 1/4.5，即一屏约显示 4.5 个标签
        int tabWidth = (int) (ScreenUtil.getScreenWidth(activity) / 4.5f);

        // 标签文字左右两侧的边距
        int paddingPx = DensityUtil.dpToPx(activity, 4f);

        // Child 0 of the TabLayout is taken as the strip holding one ViewGroup per tab, and both
        // casts depend on that layout. On a 1080 px wide screen each tab gets a minimum of 240 px.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        int tabCount = tabStrip.getChildCount();

        // These are minimum widths only, so a long title can still widen its tab.
        for (int i = 0; i < tabCount; i++) {
            ViewGroup tab = (ViewGroup) tabStrip.getChildAt(i);
            // 给标签容器设定最小宽度
            tab.setMinimumWidth(tabWidth);

            int subCount = tab.getChildCount();
            for (int j = 0; j < subCount; j++) {
                View subView = tab.getChildAt(j);
                if (subView instanceof TextView) {
                    TextView textView = (TextView) subView;

                    // 设定文字最小宽度为上面算出的标签宽度
                    textView.setMinWidth(tabWidth);

                    // 文字在标签内居中对齐
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                    // 最后加一点边距，让文字不要贴死在边框上
                    textView.setPaddingRelative(paddingPx, 0, paddingPx, 0);
                }
            }
        }
    }

    /**
     * Called from both onResume and onHiddenChanged, so a report is made whichever way the page
     * becomes visible, as long as it is resumed and not hidden.
     */
    private void notifyMainShownIfVisible() {
        if (activity instanceof MainActivity) {
            if (!isHidden() && isResumed()) {
                AppExitHelper.onMainShown(activity);
            }
        }
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    /**
     * The child fragment is found by the tag the adapter gives the page at position (the pager id
     * is passed but not used). Any failure, including a fragment that is not a BaseFragment, gives
     * null.
     */
    private BaseFragment getFragmentAt(int position) {
        try {
            return (BaseFragment) getChildFragmentManager().findFragmentByTag(adapter.makeFragmentTag(pager.getId(), position));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The host activity must be a MainActivity for this cast to succeed.
     */
    private void onNavigationClick(View view) {
        ((MainActivity) activity).openDrawer();
    }

    @Override
    public void resetFloatingViewState(final CustomFloatingActionButton customFloatingActionButton, final RecyclerLocationView recyclerLocationView) {
        // Once the pager exists, the reset goes to the current page's child fragment instead of
        // this fragment's own views.
        if (pager != null) {
            pager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BaseFragment currentFragment = MainFragment.this.getFragmentAt(pager.getCurrentItem());
                        // A page whose child is still missing or not yet attached is polled every
                        // 50 ms until it is ready. The first attached child handles the reset.
                        if (currentFragment == null || !currentFragment.isAdded()) {
                            // 当前页的子 Fragment 尚未添加，稍后重试
                            pager.postDelayed(this, 50);
                        } else {
                            currentFragment.resetFloatingViewState(customFloatingActionButton, recyclerLocationView);
                        }
                        if (AppLog.debug) {
                            Log.i("FragmentMain", "resetFloatingViewState:" + pager.getCurrentItem());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        super.resetFloatingViewState(customFloatingActionButton, recyclerLocationView);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void onViewCreated(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // Sizes the status bar spacer to the real status bar height before the toolbar is set up.
        StatusBarUtil.applyStatusBarHeight(statusBarView);
        this.toolbar.setTitle(R.string.library);
        this.toolbar.setNavigationIcon(R.drawable.vector_menu_left);
        this.toolbar.setNavigationOnClickListener(v -> MainFragment.this.onNavigationClick(v));
        ToolbarStyler.apply(this.toolbar);
        this.toolbar.inflateMenu(R.menu.menu_fragment_main);
        // The appwall item is hidden every time the menu is inflated.
        this.toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(false);
        this.toolbar.setOnMenuItemClickListener(this);
        AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        // The tab row is added to the app bar before the lookups below, so view.findViewById can
        // find the TabLayout inside it.
        this.appBarLayout.addView(layoutInflater.inflate(R.layout.fragment_main_tab, null), layoutParams);
        this.tabLayout = view.findViewById(R.id.tab_layout);
        this.pager = view.findViewById(R.id.view_pager);
        // tabs must be set before the adapter is created, because every adapter method reads it.
        this.tabs = TabHelper.getTabs();
        this.adapter = new TabPagerAdapter(this);
        this.pager.setAdapter(this.adapter);
        this.adapter.attachTabs(this.tabLayout, this.pager);
        this.tabLayout.addOnTabSelectedListener(this);
        // The saved tab type is mapped back to a page index, and the page is opened without
        // animation.
        this.pager.setCurrentItem(TabHelper.getTabIndex(this.tabs, MusicPreferences.getInstance().getTabType()), false);
        // This is posted so the tab views exist before their widths are set. The explicit
        // onTabSelected call makes activity.updateFloatingViews run once for the first page, even
        // if the restored page was already selected and no selection event fires.
        this.pager.post(new Runnable() {
            @Override
            public void run() {
                applyTabWidths(tabLayout);
                // 调整标签宽度后，按当前页触发一次标签选中回调
                onTabSelected(tabLayout.getTabAt(pager.getCurrentItem()));
            }
        });
    }

    public BaseFragment getCurrentFragment() {
        // Returns null before onViewCreated has created the pager.
        if (this.pager == null) {
            return null;
        }
        return getFragmentAt(this.pager.getCurrentItem());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        notifyMainShownIfVisible();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        View anchor;
        int itemId = menuItem.getItemId();
        if (itemId != R.id.menu_more) {
            // Search opens only when AppStateUtils allows the click; other items are ignored.
            if (itemId == R.id.menu_search && AppStateUtils.isClickAllowed()) {
                ActivitySearch.startSearch(this.activity);
            }
        } else if ((anchor = this.toolbar.findViewById(menuItem.getItemId())) == null) {
            return true;
        } else {
            // Type 0 opens a popup for the list fragment's music set, and types 1 to 4 delegate to
            // MusicSetListFragment, type 5 to PlaylistFragment. If the toolbar has no view for the
            // item yet, the click is consumed and nothing is shown, because the popup needs an
            // anchor view.
            int tabType = TabHelper.getTabType(this.tabs, this.pager.getCurrentItem());
            if (tabType != 0) {
                if (tabType == 1 || tabType == 2 || tabType == 3 || tabType == 4) {
                    BaseFragment currentFragment = getCurrentFragment();
                    if (currentFragment instanceof MusicSetListFragment) {
                        ((MusicSetListFragment) currentFragment).showMoreMenu(anchor);
                    }
                } else if (tabType == 5 && getCurrentFragment() instanceof PlaylistFragment) {
                    // The playlists tab shows the menu of the playlists page.
                    ((PlaylistFragment) getCurrentFragment()).showMoreMenu(anchor);
                }
            } else {
                BaseFragment currentFragment = getCurrentFragment();
                if (currentFragment instanceof MusicListFragment) {
                    new MusicSetMenuPopup((BaseActivity) this.activity, ((MusicListFragment) currentFragment).musicSet).show(anchor);
                }
            }
        }
        // Every path returns true, so each toolbar item click counts as handled.
        return true;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        ((BaseActivity) this.activity).updateFloatingViews();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onPause() {
        super.onPause();
        int currentItem = this.pager.getCurrentItem();
        if (this.tabs != null) {
            // The tab type is stored, not the position; onViewCreated turns it back into an index
            // with getTabIndex.
            int tabType = TabHelper.getTabType(this.tabs, currentItem);
            MusicPreferences.getInstance().setTabType(tabType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyMainShownIfVisible();
    }

    /**
     * Titles, pages and count all come from tabs through TabHelper, and each position is first
     * mapped to its tab type.
     */
    private final class TabPagerAdapter extends TabFragmentStateAdapter {
        public TabPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public String getTitle(int position) {
            return TabHelper.getTabTitle(MainFragment.this.activity, TabHelper.getTabType(MainFragment.this.tabs, position));
        }

        @Override
        public Fragment createFragment(int position) {
            return TabHelper.createTabFragment(MainFragment.this.activity, TabHelper.getTabType(MainFragment.this.tabs, position));
        }

        @Override
        public int getItemCount() {
            return TabHelper.getTabCount(MainFragment.this.tabs);
        }
    }
}

/*
 * Supplies a fixed list of fragments to a ViewPager, with optional titles. Without a title list,
 * each page is titled with its fragment's simple class name.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.base.BaseFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<String> titles;
    private List<BaseFragment> fragments;

    public TabPagerAdapter(FragmentManager fragmentManager, List<BaseFragment> fragments, List<String> titles) {
        super(fragmentManager);
        this.titles = titles;
        this.fragments = fragments;
    }

    public String makeSwitcherTag(int viewId, int index) {
        // Matches the tag FragmentPagerAdapter gives fragments it adds, built from the container
        // view id and the item id, which defaults to the position.
        return "android:switcher:" + viewId + ":" + getItemId(index);
    }

    @Override
    public int getCount() {
        // A null fragment list gives an empty pager rather than an exception.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? fragments.get(position).getClass().getSimpleName() : titles.get(position);
    }
}

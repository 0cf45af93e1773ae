/*
 * Base for ViewPager2 fragment adapters with labelled tabs. attachTabs links a TabLayout to the
 * pager, so each tab takes its text from the subclass's getTitle for its position.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public abstract class TabFragmentStateAdapter extends FragmentStateAdapter {

    public TabFragmentStateAdapter(Fragment fragment) {
        super(fragment);
    }

    private void setTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(getTitle(position));
    }

    public abstract String getTitle(int index);

    public void attachTabs(TabLayout tabLayout, ViewPager2 viewPager) {
        // TabLayoutMediator.attach throws if the pager has no adapter yet, so the adapter must be
        // set on the pager before this call.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> setTabTitle(tab, position)).attach();
    }

    public String makeFragmentTag(int viewId, int index) {
        // Builds the same "f" plus item id tag that FragmentStateAdapter gives the fragments it
        // adds, so a page's fragment can be found by tag.
        return "f" + getItemId(index);
    }

}

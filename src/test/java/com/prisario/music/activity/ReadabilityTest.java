/*
 * Starts the main screen in Robolectric with audio permission granted and the test helpers' music
 * folder and player prepared, then checks text legibility in two places. It opens the overflow
 * popup and compares a row's text colour with the popup's solid background. It then switches to
 * the Artists tab and compares an artist row's text colour with both ends of the current theme's
 * window gradient. Each pair must reach a ColorUtils contrast ratio of at least 3.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.model.theme.PureColorTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;
import theme.ThemeManager;

/** On the default theme, the library's popup menu rows and set-tab rows draw text that stands out from what is behind it. */
@RunWith(RobolectricTestRunner.class)
public class ReadabilityTest {

    @Test
    public void popupRowsAndSetRowsStandOutFromTheirBackground() throws Exception {
        MusicFolder.threeSongs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Player.tracks();
        Player.restart();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the library finish loading before the toolbar is clicked, so the popup and its rows
        // exist.
        Player.settle(main);

        main.findViewById(R.id.menu_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView row = popup.getContentView().findViewById(R.id.popup_item_title);
        // The popup background must be a GradientDrawable or this cast fails; its default colour
        // is taken as the colour of the whole surface.
        int surface = ((GradientDrawable) popup.getBackground()).getColor().getDefaultColor();
        assertTrue(ColorUtils.calculateContrast(row.getCurrentTextColor(), surface) >= 3);
        // Closed so the popup does not cover the library page that is checked next.
        popup.dismiss();

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        tabs.getTabAt(3).select(); // Artists
        Player.settle(main);
        ViewPager2 pager = main.findViewById(R.id.view_pager);
        // ViewPager2 holds its pages in an inner RecyclerView, its first child; the page at the
        // current item is the Artists page just selected.
        View page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(pager.getCurrentItem());
        TextView artist = (TextView) Player.find(page, "Ann");
        // The cast needs the current theme to be a PureColorTheme, because its start and end
        // colours are what the loop compares against.
        PureColorTheme theme = (PureColorTheme) ThemeManager.getInstance().getCurrentTheme();
        // the window's gradient runs from the start colour at the top to the end colour at the bottom
        for (int behind : new int[]{theme.getStartColor(), theme.getEndColor()}) {
            assertTrue(ColorUtils.calculateContrast(artist.getCurrentTextColor(), behind) >= 3);
        }
    }
}

/*
 * Checks that a library song's menu item starts the YouTube web screen on a search for the song's
 * title and artist. It also checks that a category page opened from that screen starts a search
 * for the tapped entry and then lists that entry first. setUp builds a one-song library, grants
 * audio read access, restarts the player and shows MainActivity. Each step then takes the next
 * started Intent from the Robolectric shadow and builds that activity by hand. The helpers find
 * and texts walk the view tree depth first.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.base.BaseDialogFragment;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/** The YouTube screens as a song's menu opens them: the song's search page, a category's pages and a tap on one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class YoutubeTest {
    /**
     * Tests append the URL-encoded query: "Alpha Song" and "Ann & Bo" become
     * "Alpha%20Song%20Ann%20%26%20Bo".
     */
    private static final String SEARCH = "https://www.youtube.com/results?search_query=";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The "&" in the artist shows in the expected URL as %26, so it stays part of the query
        // value.
        new MusicFolder().song("a/a.wav", 7, "Alpha Song", "Ann & Bo", "Stones", "Rock");
        // Granted before MainActivity is built, so the screen starts with audio read access
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // Registers the song's duration with the MediaPlayer shadow before the player is
        // restarted.
        Player.tracks();
        Player.restart();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Flushes background loads and lays the window out at 1080 x 1920, so the library rows
        // exist as children to search.
        Player.settle(main);
    }

    @Test
    public void songMenuOpensTheSongsYoutubeSearch() throws Exception {
        Activity web = searchAlpha();
        // The WebView is taken as the container's first child.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(R.id.youtube_container)).getChildAt(0);
        assertEquals(SEARCH + "Alpha%20Song%20Ann%20%26%20Bo", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void categoryPageTapOpensItAndMovesItFirst() throws Exception {
        Activity web = searchAlpha();
        // The tap only records a started Intent; next(web) fetches it, and the category screen is
        // built from it.
        find(web.getWindow().getDecorView(), v -> v instanceof TextView && "Moods".equals(((TextView) v).getText().toString())).performClick();
        ActivityController<ActivityYoutubeMoreClassify> moods = Robolectric.buildActivity(ActivityYoutubeMoreClassify.class, next(web)).setup();
        Player.settle(moods.get());
        RecyclerView list = moods.get().findViewById(R.id.recyclerview);
        // texts reads the whole window, so the screen's own "Moods" label comes before the four
        // rows in their starting order.
        assertEquals(List.of("Moods", "Relax", "Workout", "Sleep", "Party"), texts(moods.get().getWindow().getDecorView()));

        // Child 2 is the third row, "Sleep" in the order above (Relax 0, Workout 1, Sleep 2).
        list.getChildAt(2).performClick();
        Intent page = next(moods.get());
        assertEquals(ActivityYoutubeWeb.class.getName(), page.getComponent().getClassName());
        assertEquals(SEARCH + "sleep%20music", page.getDataString());
        Activity sleep = Robolectric.buildActivity(ActivityYoutubeWeb.class, page).setup().get();
        assertEquals("Sleep", ((TextView) sleep.findViewById(R.id.main_title)).getText().toString());

        // The new order is checked after a pause and resume; Sleep then leads, and the other three
        // keep their relative order.
        moods.pause().resume();
        Player.settle(moods.get());
        // Reads only the list, so the "Moods" label is not in this result.
        assertEquals(List.of("Sleep", "Relax", "Workout", "Party"), texts(list));
    }

    /** Opens the library row's menu of the song and taps "Search on YouTube"; returns the screen started. */
    private Activity searchAlpha() throws Exception {
        // The last row whose texts contain "Alpha Song" wins; if none does, row stays null and the
        // next click throws NullPointerException.
        RecyclerView songs = list(main);
        View row = null;
        for (int i = 0; i < songs.getChildCount(); i++) {
            if (texts(songs.getChildAt(i)).contains("Alpha Song")) row = songs.getChildAt(i);
        }
        row.findViewById(R.id.music_item_menu).performClick();
        Player.settle(main);
        View menu = null;
        // The menu is the view of the added BaseDialogFragment; if several are added, the last one
        // wins.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseDialogFragment && f.isAdded()) menu = f.requireView();
        }
        ((View) find(menu, v -> v instanceof TextView && "Search on YouTube".equals(((TextView) v).getText().toString())).getParent()).performClick();
        // The click above went to the label's parent row; settling idles the looper before the
        // started Intent is read.
        Player.settle(main);
        Intent started = next(main);
        assertEquals(ActivityYoutubeWeb.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityYoutubeWeb.class, started).setup().get();
    }

    private static Intent next(Activity activity) {
        // Removes and returns the oldest Intent the shadow recorded as started, or null when none
        // is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static RecyclerView list(Activity host) {
        ViewPager2 pager = host.findViewById(R.id.view_pager);
        // Child 0 of the ViewPager2 is its internal RecyclerView; the current item's position
        // gives the page on screen.
        View page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(pager.getCurrentItem());
        return (RecyclerView) find(page, v -> v instanceof RecyclerView && v.isShown());
    }

    private static View find(View view, Predicate<View> test) {
        // Pre-order search that returns the view itself, else the first match among descendants in
        // child order, else null.
        if (test.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only shown TextViews with non-empty text are collected, in pre-order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}

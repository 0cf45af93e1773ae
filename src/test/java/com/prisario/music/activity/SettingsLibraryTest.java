/*
 * Robolectric tests that click a settings row and then check the part of the app that row
 * controls. Setup creates two folders, a and b, each with one song and a 40-pixel cover: black in
 * a, solid red in b. It then opens both the main screen and the settings so that changes can be
 * seen on the main screen while it stays open. Dialog rows go through open, which locates the
 * shown DialogFragment. Native graphics mode lets centre draw real backgrounds and read their
 * pixels.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.entity.Music;
import com.prisario.music.model.theme.DefaultColorTheme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.audio.AudioController;
import app.dialog.AccentColorDialog;
import app.dialog.ShuffleSettingDialog;
import app.dialog.TabManagerDialog;
import app.music.MusicPreferences;
import equalizer.EqualizerManager;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;
import theme.ThemeManager;

/** The settings rows for the library and the look of the app, each with the part of the app that follows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsLibraryTest {
    /**
     * Created in setUp and kept open for the whole test, so the effects of a setting show up on a
     * screen that already exists.
     */
    private MainActivity main;
    private ActivitySetting settings;

    @Before
    public void setUp() throws Exception {
        MusicFolder folder = new MusicFolder();
        folder.song("a/a.wav", 7, "Alpha", "Ann", "Stones", "Rock");
        folder.song("b/c.wav", 7, "Gamma", "Bob", "Blue", "Jazz");
        // A new TYPE_INT_RGB image is all zeros, which makes a's cover black.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", new File(folder.root, "a/cover.png"));
        BufferedImage red = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        // 0xFF0000 has full red and no green or blue, so every pixel of b's cover is pure red.
        for (int x = 0; x < 40; x++) for (int y = 0; y < 40; y++) red.setRGB(x, y, 0xFF0000);
        ImageIO.write(red, "png", new File(folder.root, "b/cover.png"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Player.tracks();
        Player.restart();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Player.settle(main);
        settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        Player.settle(settings);
    }

    @Test
    public void tabOrderSetInTheManagerIsWhatTheLibraryShows() throws Exception {
        RecyclerView rows = open(R.id.preference_library_order, TabManagerDialog.class)
                .findViewById(R.id.tab_manager_recycler);
        // Moves the first row to position 2 by dragging its handle.
        Player.drag(rows, 0, 2, R.id.tab_manager_item_drag);
        // Toggles the selector on the row at position 5; with the drag above, this gives the five
        // tabs expected below.
        rows.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.tab_manager_item_select).performClick();
        rows.getRootView().findViewById(R.id.dialog_button_ok).performClick();
        // The main screen rebuilds its tabs only after its queued work runs.
        Player.settle(main);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(List.of("Playlists", "Albums", "Tracks", "Artists", "Folders"), titles);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void libraryOrderKeepsItsButtonsInSightOnAShortScreen() throws Exception {
        View window = open(R.id.preference_library_order, TabManagerDialog.class);
        View ok = window.findViewById(R.id.dialog_button_ok);
        int[] at = new int[2];
        ok.getLocationOnScreen(at);
        // The OK button's bottom edge must lie within the display height, so it can be reached
        // without scrolling.
        assertTrue(at[1] + ok.getHeight() <= settings.getResources().getDisplayMetrics().heightPixels);
        // Two thirds of the 720 px high screen; the width stays 90% of it, as other dialogs have.
        assertEquals(480, window.getLayoutParams().height);
        assertEquals(648, window.getLayoutParams().width);
    }

    @Test
    public void shuffleButtonLeavesTheTracksPageWhenUnticked() throws Exception {
        View button = main.findViewById(R.id.main_float_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        View dialog = open(R.id.preference_shuffle_button, ShuffleSettingDialog.class);
        RecyclerView rows = dialog.findViewById(R.id.shuffle_setting_recycler);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();   // Tracks
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        Player.settle(main);
        // The stored preference turns off as well, not just the button.
        assertFalse(MusicPreferences.getInstance().isShowShuffleButton(-1));
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void folderRowsDropTheirEntriesFromTheFoldersTabAndDrawer() throws Exception {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        Player.settle(main);
        // Before any change, the page shows the music-directory and hidden-folder entries.
        assertTrue(pageTexts().containsAll(List.of("Music directory", "Hidden folders")));
        settings.findViewById(R.id.preference_show_hidden_folders).performClick();
        // Each click switches off one of the two rows, which are on by default.
        settings.findViewById(R.id.preference_show_directory).performClick();
        Player.settle(main);
        List<String> texts = pageTexts();
        // The folder names a and b from setUp stay; the message prints every text when the check
        // fails.
        assertTrue(texts.toString(), texts.containsAll(List.of("a", "b")));
        assertFalse(texts.contains("Music directory"));
        assertFalse(texts.contains("Hidden folders"));
        // The drawer's hidden-folders entry is removed together with the tab's entries.
        assertEquals(View.GONE, main.findViewById(R.id.slidingmenu_hidden_folders).getVisibility());
    }

    @Test
    public void swipeRowStopsTheMiniPlayerFromSwiping() {
        settings.findViewById(R.id.preference_swipe_change_songs).performClick();
        // The row's stored value reads false even though the default passed here is true.
        assertFalse(MusicPreferences.getInstance().getBoolean("swipe_change_songs", true));
        // The mini player's pager is disabled, so the song can no longer be changed by swiping it.
        assertFalse(main.findViewById(R.id.main_control_pager).isEnabled());
    }

    @Test
    public void tenBandRowSwitchesTheEqualizerAndFollowsItsOwnSwitch() {
        View row = settings.findViewById(R.id.preference_use_ten_bands);
        row.performClick();
        // A single click on the row switches the equalizer to ten bands.
        assertEquals(10, EqualizerManager.getInstance().getEqualizer().getBands().getCount());
        // back to five bands on the equalizer screen: the row shows it when the settings open again
        EqualizerManager.getInstance().getEqualizer().toggleBandMode();
        ActivitySetting again = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        // A newly created settings screen reads the equalizer's mode, so the row comes up
        // unselected.
        assertFalse(again.findViewById(R.id.preference_use_ten_bands).isSelected());
    }

    @Test
    public void queueRowDecidesWhatASearchResultPlaysWith() throws Exception {
        settings.findViewById(R.id.preference_queue_for_searching).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 is the search-results choice; afterwards the row's summary shows that choice.
        choices.performItemClick(null, 1, 1);   // the search results
        assertEquals(settings.getString(R.string.queue_search_result),
                ((TextView) settings.findViewById(R.id.preference_queue_for_searching).findViewById(R.id.summary)).getText());
        main.findViewById(R.id.menu_search).performClick();
        // The search screen is built from the intent the main screen started, so it receives the
        // same extras.
        Activity search = Robolectric.buildActivity(ActivitySearch.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Player.settle(search);
        ((EditText) search.findViewById(com.google.android.material.R.id.search_src_text)).setText("Gam");
        Player.settle(search);
        ((RecyclerView) search.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Player.settle(search);
        assertEquals("Gamma", AudioController.getInstance().getCurrentMusic().getTitle());
        List<String> queue = new ArrayList<>();
        for (Music music : AudioController.getInstance().getMusicList(false)) queue.add(music.getTitle());
        // With the search-results choice, the queue holds only the matches, so Gamma is the whole
        // queue.
        assertEquals(List.of("Gamma"), queue);
    }

    @Test
    public void lookRowsSwitchDarkModeAndOpenAccentAndThemeScreens() throws Exception {
        View dark = settings.findViewById(R.id.preference_dark_mode);
        // Each click flips dark mode, and the row's selected state follows the theme.
        dark.performClick();
        assertTrue(ThemeManager.getInstance().getCurrentTheme().isDark());
        assertTrue(dark.isSelected());
        dark.performClick();
        Player.settle(settings);
        assertFalse(ThemeManager.getInstance().getCurrentTheme().isDark());
        assertFalse(dark.isSelected());

        // A non-null view means the accent colour dialog was found among the settings' fragments.
        assertNotNull(open(R.id.preference_accent_color, AccentColorDialog.class));
        settings.findViewById(R.id.preference_theme).performClick();
        assertEquals(ActivityTheme.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoSkinShowsThePlayingSongsCoverBehindTheApp() throws Exception {
        // Starts with Alpha, whose folder a has the black cover.
        AudioController.getInstance().setMusicAndPlay(Player.tracks(), 0);
        View row = settings.findViewById(R.id.preference_auto_skin);
        row.performClick();
        DefaultColorTheme theme = (DefaultColorTheme) ThemeManager.getInstance().getCurrentTheme();
        // The cover is loaded off the main thread, so the test polls until the theme has a bitmap.
        assertTrue(Player.waitFor(() -> theme.getBitmap() != null));
        assertTrue(MusicPreferences.getInstance().isAutoSkin());
        // A red channel of 0 at the centre matches a's black cover.
        assertEquals(0, Color.red(centre(theme.getBitmap())));
        AudioController.getInstance().playNext(); // Gamma, whose folder has a red cover
        // Going to Gamma swaps in b's red cover, whose centre red channel is 255.
        assertTrue(Player.waitFor(() -> Color.red(centre(theme.getBitmap())) > 200));
        // The library screen, open all along, shows the new picture and then its gradient again.
        View library = main.getWindow().getDecorView().findViewWithTag("activityBackgroundColor");
        // Red outweighing blue at the centre shows the red cover has reached the library's
        // background.
        assertTrue(Player.waitFor(() -> Color.red(centre(library)) > Color.blue(centre(library))));
        row.performClick();
        assertNull(theme.getBitmap());
        // With the skin turned off, the bitmap is cleared and the gradient returns, and blue again
        // outweighs red at the centre.
        assertTrue(Color.red(centre(library)) < Color.blue(centre(library)));
    }

    /**
     * Draws the view's background into a bitmap the size of the view; the bounds are set first so
     * the drawable fills it. The view must have a non-zero size, or createBitmap throws.
     */
    private static int centre(View view) {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.getBackground().setBounds(0, 0, view.getWidth(), view.getHeight());
        view.getBackground().draw(new Canvas(picture));
        return centre(picture);
    }

    private static int centre(Bitmap picture) {
        // Integer halves pick the middle pixel: a 40 by 40 image is read at (20, 20).
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    /** Clicks the settings row and returns the view of the dialog it shows. */
    private View open(int row, Class<? extends DialogFragment> type) throws Exception {
        settings.findViewById(row).performClick();
        Player.settle(settings);
        // Searches the settings screen's fragments for the first instance of type and returns the
        // decor view of its dialog's window; if none is showing, it throws an AssertionError.
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The texts of the library page the pager shows. */
    private List<String> pageTexts() {
        ViewPager2 pager = main.findViewById(R.id.view_pager);
        // The page is found through ViewPager2's inner RecyclerView, its first child, at the
        // current item.
        View page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(pager.getCurrentItem());
        List<String> texts = new ArrayList<>();
        collect(page, texts);
        return texts;
    }

    /**
     * Walks the tree depth first and collects text only from TextViews that isShown reports
     * visible, so texts under a hidden parent are left out. The instanceof test in the loop
     * condition stops the loop at once for views that are not groups.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}

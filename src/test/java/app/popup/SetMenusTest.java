/*
 * Exercises the menus of playlists, albums, genres and the track list as the library's tabs, row
 * menus and "more" buttons open them. setUp writes three songs in two folders and puts the first
 * two into "Mix" while leaving "Empty" without songs. It then launches MainActivity on a tall
 * screen so that every row gets laid out. Tests pick a tab, open a menu, click an item by its
 * string resource, confirm any dialog, and check MusicDataManager, the AudioController queue,
 * toasts and the rows shown. The activity field is replaced whenever a test opens a page or a
 * pinned shortcut, so every later helper acts on the newest screen.
 */
package app.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.audio.AudioController;
import app.data.MusicDataManager;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/** The menus of playlists, albums and the other sets, as the library's tabs, rows and pages open them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SetMenusTest {
    /**
     * The screen the helpers act on; openRow and the shortcut test replace it.
     */
    private Activity activity;
    /**
     * The library's tracks, used both to fill playlists and queues and as the expected title
     * order.
     */
    private List<Music> songs;

    @Before
    public void setUp() throws Exception {
        MusicFolder folder = new MusicFolder();
        folder.song("a/a.wav", 7, "Alpha", "Ann", "Stones", "Rock");
        folder.song("a/b.wav", 7, "Beta", "Ann", "Stones", "Rock");
        folder.song("b/c.wav", 7, "Jazz", "Bob", "Blue", "Jazz"); // titled like its genre
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        songs = Player.tracks();
        Player.restart();
        // set() creates "Mix" on first use; it receives Alpha and Beta.
        MusicDataManager.getInstance().addMusicsToSet(songs.subList(0, 2), set("Mix"));
        set("Empty");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    @Test
    public void renamesAPlaylistFromItsRowMenu() throws Exception {
        renameMix("Road");
        // The renamed playlist keeps its place ahead of "Empty".
        assertEquals(List.of("Road", "Empty"), playlistNames());
        assertTrue(rowTitles().contains("Road"));
    }

    @Test
    public void aNameAnotherPlaylistHasIsRefused() throws Exception {
        renameMix("Empty");
        // A name held by another playlist is refused with a toast, both names stay, and the rename
        // dialog stays open for another try.
        assertEquals(activity.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Mix", "Empty"), playlistNames());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void renamingAGenreLeavesTheSongTitlesAlone() throws Exception {
        // The queue is filled first so the test can show that the rename changes the genre name
        // but not the song titled "Jazz".
        AudioController.getInstance().setMusicWithMode(songs, 0, 5);
        selectTab("Genres");
        openRow(0);
        more();
        click(R.string.rename);
        enter("Swing");
        // The set list for that id must hold the renamed genre next to "Rock".
        assertEquals(List.of("Rock", "Swing"), names(MusicDataManager.getInstance().getMusicSetList(-8)));
        assertEquals(List.of("Alpha", "Beta", "Jazz"), queue());
    }

    @Test
    public void deletesAPlaylistFromItsRowMenu() throws Exception {
        selectTab("Playlists");
        rowMenu("Mix");
        // Deleting asks for confirmation, hence the OK tap.
        click(R.string.list_delete);
        ok();
        assertEquals(List.of("Empty"), playlistNames());
        assertFalse(rowTitles().contains("Mix"));
    }

    @Test
    public void deletesTheEmptyPlaylists() throws Exception {
        selectTab("Playlists");
        more();
        click(R.string.list_delete_empty);
        // Only the playlist with no songs goes; "Mix" is kept, and a single success toast follows.
        assertEquals(List.of("Mix"), playlistNames());
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertFalse(rowTitles().contains("Empty"));
    }

    @Test
    public void backsUpThePlaylistsAndRestoresThem() throws Exception {
        selectTab("Playlists");
        more();
        click(R.string.list_backup);
        assertEquals(activity.getString(R.string.list_backup_succeed), ShadowToast.getTextOfLatestToast());
        // Deletes "Mix" straight in the data layer after the backup, so only the restore can bring
        // it back.
        MusicDataManager.getInstance().deleteMusicSet(set("Mix"));
        more();
        click(R.string.list_recovery);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).getChildAt(0).performClick();
        settle();
        // The restored "Mix" is listed after "Empty", with its two songs in their old order.
        assertEquals(List.of("Empty", "Mix"), playlistNames());
        assertEquals(titles(songs.subList(0, 2)), titles(MusicDataManager.getInstance().getMusicList(set("Mix"))));
        assertTrue(rowTitles().contains("Mix"));
    }

    @Test
    public void clearsAPlaylistFromItsPageMenu() throws Exception {
        selectTab("Playlists");
        // The later assertions on Mix's songs expect this row to open the Mix page.
        openRow(4);
        more();
        click(R.string.clear);
        ok();
        assertEquals(0, MusicDataManager.getInstance().getMusicList(set("Mix")).size());
    }

    @Test
    public void aPlaylistPinnedToTheHomeScreenOpensFromItsShortcut() throws Exception {
        selectTab("Playlists");
        openRow(4);
        more();
        click(R.string.add_to_home_screen);
        ShortcutManager launcher = activity.getSystemService(ShortcutManager.class);
        // Pinning completes in the background; Player.waitFor reports whether exactly one shortcut
        // appeared.
        assertTrue(Player.waitFor(() -> launcher.getPinnedShortcuts().size() == 1));
        // Launches the page from the shortcut's intent, as the home screen would.
        activity = Robolectric.buildActivity(ActivityRelativeAlbum.class, launcher.getPinnedShortcuts().get(0).getIntent()).setup().get();
        settle();
        assertEquals(List.of("Alpha", "Beta"), rowTitles((RecyclerView) find(activity.getWindow().getDecorView(), v -> v instanceof RecyclerView)));
    }

    @Test
    public void sortingAlbumsChangesTheOrderShown() throws Exception {
        selectTab("Albums");
        // The default order is by title, with "Blue" before "Stones".
        assertEquals(List.of("Blue", "Stones"), rowTitles());
        more();
        click(R.string.sort_by);
        click(R.string.sort_title_reverse);
        assertEquals(List.of("Stones", "Blue"), rowTitles());
    }

    @Test
    public void viewAsSwitchesTheAlbumsToAGrid() throws Exception {
        selectTab("Albums");
        more();
        click(R.string.view_as);
        click(R.string.view_as_grid);
        // Switching to a grid changes the layout manager but not the order of the albums.
        assertTrue(currentList().getLayoutManager() instanceof GridLayoutManager);
        assertEquals(List.of("Blue", "Stones"), rowTitles());
    }

    @Test
    public void playsAndEnqueuesAnAlbumFromItsRowMenu() throws Exception {
        selectTab("Albums");
        rowMenu("Stones");
        // Playing "Stones" replaces the queue with its two songs; enqueuing "Blue" then appends
        // "Jazz".
        click(R.string.operation_play);
        assertTrue(AudioController.getInstance().isPlaying());
        assertEquals(List.of("Alpha", "Beta"), queue());
        rowMenu("Blue");
        click(R.string.operation_enqueue);
        assertEquals(List.of("Alpha", "Beta", "Jazz"), queue());
    }

    @Test
    public void shuffleAllFromTheTracksMenuPlaysEverySongShuffled() throws Exception {
        more();
        click(R.string.shuffle_all);
        assertTrue(AudioController.getInstance().isPlaying());
        assertTrue(AudioController.getInstance().getPlayMode().isShuffle());
        // All three songs must be queued, in shuffle mode.
        assertEquals(3, queue().size());
    }

    @Test
    public void addToQueueFromAnAlbumPageAppendsItsSongsWithOneMessage() throws Exception {
        // A one-song queue shows that the album's songs are appended after it, not played in its
        // place.
        AudioController.getInstance().setMusicWithMode(songs.subList(0, 1), 0, 5);
        selectTab("Albums");
        openRow(0);
        more();
        click(R.string.add_to_queue);
        assertEquals(List.of("Alpha", "Jazz"), queue());
        // Adding a whole album must show one toast, not one per song.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private void renameMix(String name) throws Exception {
        selectTab("Playlists");
        rowMenu("Mix");
        click(R.string.list_rename);
        enter(name);
    }

    private void enter(String name) throws Exception {
        // Types the name into the latest dialog's edit field, then confirms.
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.new_playlist_edittext).setText(name);
        ok();
    }

    private static List<String> queue() {
        // Reads the queue with false, whereas SongMenuDialogTest passes true.
        return titles(AudioController.getInstance().getMusicList(false));
    }

    private static MusicSet set(String name) {
        // Fetches the playlist by name, creating it if it is absent.
        return MusicDataManager.getInstance().getOrCreatePlaylist(name);
    }

    private static List<String> playlistNames() {
        // The playlists as the data layer lists them, in its own order.
        return names(MusicDataManager.getInstance().getMusicSets(false));
    }

    private static List<String> names(List<MusicSet> sets) {
        List<String> names = new ArrayList<>();
        for (MusicSet set : sets) names.add(set.getName());
        return names;
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) titles.add(music.getTitle());
        return titles;
    }

    private void settle() throws Exception {
        // Always settles the current screen, which changes as pages are opened.
        Player.settle(activity);
    }

    private void selectTab(String title) throws Exception {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Needs an exact label match; with no match the current tab stays selected and nothing
            // fails here.
            if (title.equals(tabs.getTabAt(i).getText().toString())) tabs.getTabAt(i).select();
        }
        settle();
    }

    private RecyclerView currentList() {
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        // The pager's child 0 is its internal RecyclerView; its layout manager gives the page view
        // at the current position.
        View page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(pager.getCurrentItem());
        // The first RecyclerView inside that page is taken as the tab's list.
        return (RecyclerView) find(page, v -> v instanceof RecyclerView);
    }

    private List<String> rowTitles() {
        return rowTitles(currentList());
    }

    private static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are read, and children with no title view are skipped.
            TextView title = list.getChildAt(i).findViewById(R.id.music_item_title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    /** Taps the menu button of the row titled title. */
    private void rowMenu(String title) throws Exception {
        // Finds the title view; a missing title leaves row null, and the loop below then throws.
        View row = find(currentList(), v -> v.getId() == R.id.music_item_title && title.equals(((TextView) v).getText().toString()));
        while (row.findViewById(R.id.music_item_menu) == null) row = (View) row.getParent();
        row.findViewById(R.id.music_item_menu).performClick();
        settle();
    }

    /** Taps a row of the current tab and shows the page it opens. */
    private void openRow(int position) throws Exception {
        // getChildAt counts laid-out children, so position is an index among the rows on screen.
        currentList().getChildAt(position).performClick();
        // The tap is only recorded, so the page is built from the intent started by the old screen
        // and becomes the current one.
        activity = Robolectric.buildActivity(ActivityRelativeAlbum.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        settle();
    }

    /** The more button of the toolbar that shows. */
    private void more() throws Exception {
        // Takes the first shown "more" button, so a hidden toolbar's button on another page is
        // skipped.
        find(activity.getWindow().getDecorView(), v -> v.getId() == R.id.menu_more && v.isShown()).performClick();
        settle();
    }

    private void ok() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
    }

    /** Clicks the item with this text in the popup menu that shows, or else in the latest dialog. */
    private void click(int textRes) throws Exception {
        String text = activity.getString(textRes);
        Predicate<View> named = v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A popup that is showing takes priority; otherwise the label is searched in the latest
        // dialog's window.
        View target = popup != null && popup.isShowing() ? find(popup.getContentView(), named)
                : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), named);
        while (!target.hasOnClickListeners()) target = (View) target.getParent();
        target.performClick();
        settle();
    }

    private static View find(View view, Predicate<View> match) {
        // Depth-first in child order; returns the first match, the view itself first, or null.
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }
}

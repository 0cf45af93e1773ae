/*
 * Exercises the screens that list, rename, delete and browse lyric files for the playing song, and
 * checks that a chosen file's path is kept on the current Music and in the library. setUp writes
 * two songs under a/, puts four empty .lrc files on the first storage volume, starts playing Alpha
 * and opens MusicPlayActivity. openList goes from the player's lyric button through the options
 * dialog to ActivityLyricList; file actions go through a row's more dialog, and the browser opens
 * from the list's toolbar menu. Results are read from the ListView rows, the latest toast and
 * boundInLibrary.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lb.library.StorageUtil;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.lrc.LrcBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.data.MusicDataManager;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/** The lyric files of the playing song: the list the lyric options open, its file dialog, and the .lrc browser. */
@RunWith(RobolectricTestRunner.class)
public class LyricFilesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AudioController audio;
    private MusicPlayActivity player;
    /**
     * Root of the first storage path StorageUtil reports; the lyric files are made under it.
     */
    private File storage;

    @Before
    public void setUp() throws Exception {
        MusicFolder folder = new MusicFolder();
        folder.song("a/song1.wav", 7, "Alpha", "Ann", "Stones", "Rock");
        folder.song("a/song2.wav", 7, "Beta", "Ann", "Stones", "Rock");
        // The device's storage: one volume with lyric files away from the songs.
        ShadowEnvironment.setExternalStorageState(context.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
        storage = new File(StorageUtil.getStoragePaths(context).get(0));
        // Only SONG1.lrc and "Alpha (live).lrc" are expected in Alpha's list; Beta.lrc and the
        // file under .hidden must stay out of it.
        for (String name : new String[]{"Lyrics/Alpha (live).lrc", "Lyrics/Beta.lrc", "Download/SONG1.lrc", ".hidden/alpha.lrc"}) {
            new File(storage, name).getParentFile().mkdirs();
            // createNewFile returns false if the file already exists, so this also checks each
            // test starts from an empty volume.
            assertTrue(new File(storage, name).createNewFile());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        List<Music> tracks = Player.tracks();
        audio = Player.restart();
        audio.setMusicAndPlay(tracks, 0);
        player = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        Player.settle(player);
    }

    @Test
    public void listsTheMatchingLyricFilesAndTappingOneBindsIt() throws Exception {
        ActivityLyricList list = openList();
        // Unbound, SONG1.lrc comes before "Alpha (live).lrc"; once a file is bound it moves to the
        // top, as the rename test expects.
        assertEquals(List.of("SONG1.lrc", "Alpha (live).lrc"), names(list));
        String chosen = new File(storage, "Lyrics/Alpha (live).lrc").getPath();
        // Tapping a file binds it and closes the list; flushData lets the stored binding be
        // written before the library is read.
        tap(list, 1);
        assertTrue(list.isFinishing());
        Player.flushData();
        assertEquals(chosen, audio.getCurrentMusic().getLyricPath());
        assertEquals(chosen, boundInLibrary());
    }

    @Test
    public void renamingAFileMovesItsRowAndTheSongBoundToIt() throws Exception {
        File old = new File(storage, "Lyrics/Alpha (live).lrc");
        LrcBinder.bind(player, audio.getCurrentMusic(), old.getPath());
        ActivityLyricList list = openList();
        // The bound file is row 0, so rename and delete below act on it.
        assertEquals(List.of("Alpha (live).lrc", "SONG1.lrc"), names(list));

        // Lyrics/Beta.lrc already exists, so renaming to Beta must fail with the name-exists toast
        // and leave the file in place.
        rename(list, "Beta");
        assertEquals(context.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(old.exists());

        // Renaming to Alpha gives Lyrics/Alpha.lrc, and the song's binding must follow the new
        // path on the Music and in the library.
        rename(list, "Alpha");
        File renamed = new File(storage, "Lyrics/Alpha.lrc");
        assertFalse(old.exists());
        assertTrue(renamed.exists());
        assertEquals(List.of("Alpha.lrc", "SONG1.lrc"), names(list));
        assertEquals(renamed.getPath(), audio.getCurrentMusic().getLyricPath());
        assertEquals(renamed.getPath(), boundInLibrary());
    }

    @Test
    public void deletingAFileDropsItsRowAndTheBinding() throws Exception {
        File file = new File(storage, "Lyrics/Alpha (live).lrc");
        LrcBinder.bind(player, audio.getCurrentMusic(), file.getPath());
        ActivityLyricList list = openList();
        // Row 0 is the bound file; its delete asks for confirmation before anything is removed.
        openFileDialog(list, 0).findViewById(R.id.lyric_delete).performClick();
        Player.settle(list);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Player.settle(list);
        assertFalse(file.exists());
        assertEquals(List.of("SONG1.lrc"), names(list));
        assertEquals(context.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // Deleting the bound file must clear the binding both on the playing Music and in the
        // library.
        assertNull(audio.getCurrentMusic().getLyricPath());
        assertNull(boundInLibrary());
    }

    @Test
    public void browsingFromTheRootsBindsTheTappedFileAndBackClimbsOneLevel() throws Exception {
        ActivityLyricList list = openList();
        // performIdentifierAction fires the toolbar's browse item without showing the menu.
        list.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(R.id.menu_lyric_browse, 0);
        ActivityLrcBrowse browser = Robolectric.buildActivity(ActivityLrcBrowse.class, started(list)).setup().get();
        Player.settle(browser);
        // The browser starts at the storage roots, here the one volume; inside it Android (holding
        // the app's external files directory), Download and Lyrics are listed while .hidden is
        // not.
        assertEquals(List.of(storage.getName()), names(browser));
        tap(browser, 0);
        assertEquals(List.of("Android", "Download", "Lyrics"), names(browser));
        tap(browser, 2);
        assertEquals(List.of("Alpha (live).lrc", "Beta.lrc"), names(browser));

        // Back from Lyrics climbs one level to the volume root, shown in lrc_browser_dir, instead
        // of closing.
        browser.findViewById(R.id.lrc_browser_back).performClick();
        Player.settle(browser);
        assertEquals(storage.getPath(), browser.<TextView>findViewById(R.id.lrc_browser_dir).getText().toString());
        assertEquals(List.of("Android", "Download", "Lyrics"), names(browser));

        tap(browser, 2);
        // Row 2 is Lyrics again and row 1 in it is Beta.lrc, which is bound to the playing song,
        // Alpha, before the browser closes.
        tap(browser, 1);
        assertTrue(browser.isFinishing());
        Player.flushData();
        String chosen = new File(storage, "Lyrics/Beta.lrc").getPath();
        assertEquals(chosen, audio.getCurrentMusic().getLyricPath());
        assertEquals(chosen, boundInLibrary());
    }

    @Test
    public void reportingALyricProblemThanksTheUser() throws Exception {
        ActivityLyricList list = openList();
        list.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(R.id.menu_lyric_feedback, 0);
        Player.settle(list);
        // Picks the second of the feedback dialog's choices; the dialog must close and thank the
        // user.
        ShadowDialog.getLatestDialog().findViewById(R.id.lyric_feedback_2).performClick();
        Player.settle(list);
        assertEquals(context.getString(R.string.lyric_feedback_succeed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Lyric options on the player screen, then its local lyric list. */
    private ActivityLyricList openList() throws Exception {
        // Flushes pending data work before the lyric options open.
        Player.flushData();
        player.findViewById(R.id.music_play_lyric).performClick();
        Player.settle(player);
        // OK in the options dialog starts the local lyric list; started reads that intent from the
        // player.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        ActivityLyricList list = Robolectric.buildActivity(ActivityLyricList.class, started(player)).setup().get();
        Player.settle(list);
        return list;
    }

    /** The row's more button opens the file dialog. */
    private static android.app.Dialog openFileDialog(ActivityLyricList list, int row) throws Exception {
        // getChildAt takes a child index, which equals the row only while the list is shown from
        // its top.
        listOf(list).getChildAt(row).findViewById(R.id.lyric_item_more).performClick();
        Player.settle(list);
        return ShadowDialog.getLatestDialog();
    }

    private static void rename(ActivityLyricList list, String name) throws Exception {
        openFileDialog(list, 0).findViewById(R.id.lyric_rename).performClick();
        Player.settle(list);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(prompt.getWindow().getDecorView(), EditText.class)).setText(name);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Player.settle(list);
    }

    private static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Each screen opened here must receive the song as a Music extra named "music".
        assertTrue(intent.getParcelableExtra("music") instanceof Music);
        return intent;
    }

    private static void tap(Activity screen, int row) throws Exception {
        ListView rows = listOf(screen);
        // Position and id are both passed as row.
        rows.performItemClick(rows.getChildAt(row), row, row);
        Player.settle(screen);
    }

    private static ListView listOf(Activity screen) {
        return (ListView) find(screen.getWindow().getDecorView(), ListView.class);
    }

    /** The first TextView's text of each row. */
    private static List<String> names(Activity screen) {
        ListView rows = listOf(screen);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row's first TextView in depth-first order is taken as its name.
            names.add(((TextView) find(rows.getChildAt(i), TextView.class)).getText().toString());
        }
        return names;
    }

    private String boundInLibrary() {
        // Index 0 of the default set is expected to be Alpha, the playing song, so this reads its
        // stored lyric path.
        return MusicDataManager.getInstance().getMusicList(MusicSet.getDefault()).get(0).getLyricPath();
    }

    private static View find(View view, Class<?> type) {
        // Depth-first search returning the view itself or its first descendant of the given type,
        // or null when there is none.
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}

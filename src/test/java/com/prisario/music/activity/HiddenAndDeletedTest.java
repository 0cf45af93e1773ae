/*
 * Tests two library screens on the three-song folder: hiding a folder and restoring it on the
 * hidden-folders screen, and restoring songs or deleting their files on the deleted-music screen.
 * Each test builds an activity and follows the intent it starts through open. It clicks rows found
 * by their title text and checks the default music set through libraryTitles. Once folder a is
 * hidden only Gamma is left, so Alpha and Beta sit in a, while Gamma's file is b/c.wav.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.data.MusicDataManager;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/** The hidden folders screen (hide a folder, restore it) and the deleted songs screen (restore, delete the file). */
@RunWith(RobolectricTestRunner.class)
public class HiddenAndDeletedTest {
    /**
     * Kept so a test can check on disk whether a song's file still exists.
     */
    private MusicFolder folder;

    @Before
    public void setUp() throws Exception {
        folder = MusicFolder.threeSongs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Player.tracks();
        Player.restart();
    }

    @Test
    public void hidesAFolderAndRestoresIt() throws Exception {
        ActivityHiddenFolders hidden = Robolectric.buildActivity(ActivityHiddenFolders.class).setup().get();
        Player.settle(hidden);
        Toolbar toolbar = hidden.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only if the menu item was handled; here it starts
        // the add screen.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_add, 0));
        Activity add = open(hidden, ActivityHiddenFoldersAdd.class);
        RecyclerView folders = add.findViewById(R.id.recyclerview);
        row(folders, "a").performClick();
        add.findViewById(R.id.main_info_add).performClick();
        Player.flushData();
        Player.settle(hidden);
        // Hiding folder a takes Alpha and Beta out of the library.
        assertEquals(List.of("Gamma"), libraryTitles());

        RecyclerView list = hidden.findViewById(R.id.recyclerview);
        // Folder a's row in the hidden list opens its songs; a song row then opens a dialog with
        // the restore action.
        row(list, "a").performClick();
        Player.settle(hidden);
        row(list, "Alpha").performClick();
        Player.idle(100);
        dialogView(hidden).findViewById(R.id.dialog_directory_restore).performClick();
        // Restoring finishes later, so the test waits until the library holds all three titles
        // again.
        assertTrue(Player.waitFor(() -> libraryTitles().size() == 3));
        Player.settle(hidden);
        // Nothing is hidden any more, so the hidden list is empty.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void restoresADeletedSongAndDeletesAnothersFile() throws Exception {
        for (Music music : Player.tracks()) {
            // Hides Alpha and Gamma so they appear on the deleted songs screen while Beta stays in
            // the library.
            if (!music.getTitle().equals("Beta")) MusicDataManager.getInstance().setHidden(music, true);
        }
        ActivityHiddenFolders hidden = Robolectric.buildActivity(ActivityHiddenFolders.class).setup().get();
        Player.settle(hidden);
        // The "Hidden songs" row leads to the deleted music screen instead of a folder.
        row(hidden.findViewById(R.id.recyclerview), "Hidden songs").performClick();
        Activity deleted = open(hidden, ActivityDeletedMusic.class);
        RecyclerView list = deleted.findViewById(R.id.recyclerview);

        row(list, "Alpha").performClick();
        deleted.findViewById(R.id.restore_deleted_music).performClick();
        Player.settle(deleted);
        assertEquals(List.of("Alpha", "Beta"), libraryTitles());

        row(list, "Gamma").performClick();
        deleted.findViewById(R.id.delete_source_file).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Player.settle(deleted);
        assertFalse(new File(folder.root, "b/c.wav").exists());
        // Alpha was restored and Gamma's file deleted, so no deleted songs remain, and the library
        // still holds only Alpha and Beta.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(List.of("Alpha", "Beta"), libraryTitles());
    }

    /** Starts the screen that from started, as Android would, and lets it load. */
    private static Activity open(Activity from, Class<? extends Activity> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        Player.settle(screen);
        return screen;
    }

    /** The list row that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Only laid-out children are searched, so the row must be on screen; rows without a title
        // view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.music_item_title);
            // contentEquals compares against any CharSequence, including styled text from getText.
            if (title != null && text.contentEquals(title.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static View dialogView(Activity host) {
        // Returns the view of the first DialogFragment found; requireView throws if that fragment
        // has no view yet.
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) host).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) return f.requireView();
        }
        throw new AssertionError("no dialog");
    }

    private static List<String> libraryTitles() {
        List<String> titles = new ArrayList<>();
        // Titles keep the list's own order, since the tests compare them with List.of.
        for (Music music : MusicDataManager.getInstance().getMusicList(MusicSet.getDefault())) titles.add(music.getTitle());
        return titles;
    }
}

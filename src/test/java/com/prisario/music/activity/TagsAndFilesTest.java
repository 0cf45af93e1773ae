/*
 * Drives MainActivity's song menu into the tag editor and the song cutter, then covers the
 * storage-access dialog raised by FileTaskQueue and the data-import screen. The checks land on the
 * scanned library, the public Ringtones folder, the path permission store and the preferences.
 * Setup writes two 7-second songs, loads the track list and restarts the player before the start
 * screen opens on a 900dp-tall configuration. Screens started by an intent are built from that
 * intent by open(). Views are located with the depth-first find().
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.file.dialog.DialogCommen;
import com.prisario.file.operation.task.FileTask;
import com.prisario.file.util.FileTaskQueue;
import com.prisario.file.util.PathPermissionStore;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import app.base.BaseDialogFragment;
import app.data.MusicDataManager;
import app.music.MusicPreferences;
import media.adfree.music.mp3player.R;
import sync.DataSync;
import testutil.MusicFolder;
import testutil.Player;

/** The tag editor and the song cutter as the song menu opens them, and the storage-access dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class TagsAndFilesTest {
    /**
     * The start screen; the import test rebuilds it after writing the export file.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        MusicFolder folder = new MusicFolder();
        folder.song("a/a.wav", 7, "Alpha", "Ann", "Stones", "Rock");
        folder.song("a/b.wav", 7, "Beta", "Ann", "Stones", "Rock");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Player.tracks();
        Player.restart();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Player.settle(main);
    }

    @Test
    public void editedTagsReachTheLibrary() throws Exception {
        // Opens Beta's row menu. Clicking the menu's title leads to the tag editor.
        row("Beta").findViewById(R.id.music_item_menu).performClick();
        Player.settle(main);
        dialog().findViewById(R.id.bottom_menu_title).performClick();
        Activity editor = open(ActivityEditTags.class);
        ((EditText) editor.findViewById(R.id.tag_title)).setText("Bravo");
        ((EditText) editor.findViewById(R.id.tag_artist)).setText("Bob");
        editor.findViewById(R.id.tag_save).performClick();
        // Saving finishes the editor. The track list is then reloaded to find the renamed song,
        // whose album must be unchanged.
        assertTrue(Player.waitFor(editor::isFinishing));
        Music edited = find(Player.tracks(), "Bravo");
        assertEquals("Bob", edited.getArtist());
        assertEquals("Stones", edited.getAlbum());
    }

    @Test
    public void cutPartIsSavedAsARingtoneFile() throws Exception {
        row("Beta").findViewById(R.id.music_item_menu).performClick();
        // Settles so the menu dialog exists. The "Cut song" label is then found inside it and its
        // parent view clicked.
        Player.settle(main);
        ((View) find(dialog(), v -> v instanceof TextView && "Cut song".contentEquals(((TextView) v).getText()))
                .getParent()).performClick();
        Activity cutter = open(ActivityAudioEditor.class);
        ((SeekBar) cutter.findViewById(R.id.cut_start_bar)).setProgress(1000);
        ((SeekBar) cutter.findViewById(R.id.cut_end_bar)).setProgress(4000);
        // A start of 1000 ms and an end of 4000 ms give a length of 3 s, shown as 00:03.
        assertEquals("Length: 00:03", ((TextView) cutter.findViewById(R.id.cut_length)).getText().toString());
        cutter.findViewById(R.id.cut_save).performClick();
        assertTrue(Player.waitFor(cutter::isFinishing));
        // The cut must be the only file in the public Ringtones directory, and its name starts
        // with the source file's base name "b".
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("b_"));
        // 3 s of 8 kHz 8-bit mono under a 44-byte header
        assertEquals(44 + 3 * 8000, saved[0].length());
    }

    @Test
    public void storageAccessDialogStoresTheGrantedFolderAndResumesItsTask() throws Exception {
        AtomicBoolean ran = new AtomicBoolean();
        // Adding the task makes the application start the DialogCommen screen, read back as the
        // next activity the application started.
        FileTaskQueue.getInstance().add(new FileTask() {
            @Override
            protected String getAccessRoot() {
                // The URL-encoded form of "primary:Music", which matches the last segment of the
                // tree URI returned below.
                return "primary%3AMusic";
            }

            @Override
            protected void execute() {
                ran.set(true);
            }
        });
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DialogCommen dialog = Robolectric.buildActivity(DialogCommen.class, shown).setup().get();
        assertEquals("Storage access", ((TextView) dialog.findViewById(R.id.libfile_dialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_button_confirm).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertFalse(ran.get());
        // Returning the granted tree stores its root, finishes the dialog and lets the task run;
        // waitFor polls until it has.
        shadowOf(dialog).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMusic")));
        assertTrue(PathPermissionStore.getInstance().hasPath("primary%3AMusic"));
        assertTrue(dialog.isFinishing());
        assertTrue(Player.waitFor(ran::get));
    }

    @Test
    public void importFromTheExportFileBringsPlaylistsFavouritesAndSettings() throws Exception {
        // The paths of the scanned songs, so the export refers to real library entries.
        String alpha = find(Player.tracks(), "Alpha").getPath(), beta = find(Player.tracks(), "Beta").getPath();
        File export = DataSync.getExportFile();
        export.getParentFile().mkdirs();
        // The export names a playlist "Road" with Beta before Alpha, Alpha as the only favourite,
        // and one boolean setting.
        Files.write(export.toPath(), ("{\"playlists\": [{\"name\": \"Road\", \"songs\": [\"" + beta + "\", \""
                + alpha + "\"]}], \"favourites\": [\"" + alpha + "\"], \"settings\": {\"show_forward_backward\": true}}")
                .getBytes(StandardCharsets.UTF_8));
        // A fresh start screen is built once the export file exists; the next activity it starts
        // must be the import screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity importer = open(ActivityDataImport.class);
        importer.findViewById(R.id.data_sync_ok).performClick();
        ViewFlipper pages = importer.findViewById(R.id.data_sync_flipper);
        // Waits until the flipper reaches child 3 after OK is pressed.
        assertTrue(Player.waitFor(() -> pages.getDisplayedChild() == 3));
        MusicDataManager data = MusicDataManager.getInstance();
        // The playlist keeps the order from the file, Beta then Alpha.
        assertEquals(List.of("Beta", "Alpha"), titles(data.getMusicList(data.getOrCreatePlaylist("Road"))));
        assertEquals(List.of("Alpha"), titles(data.getMusicList(new MusicSet(1))));
        assertTrue(MusicPreferences.getInstance().getBoolean("show_forward_backward", false));
    }

    private static List<String> titles(List<Music> musics) {
        List<String> out = new ArrayList<>();
        for (Music music : musics) out.add(music.getTitle());
        return out;
    }

    private Activity open(Class<? extends Activity> type) throws Exception {
        // Fails unless the next activity the start screen started is of the given type.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, started).setup().get();
        Player.settle(screen);
        return screen;
    }

    private View dialog() {
        // Keeps the view of the last added BaseDialogFragment in the fragment list, so when
        // several are shown the later one wins. Returns null when none is added.
        View top = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseDialogFragment && f.isAdded()) top = f.requireView();
        }
        return top;
    }

    private View row(String title) {
        ViewPager2 pager = main.findViewById(R.id.view_pager);
        // ViewPager2's first child is its inner RecyclerView, whose layout manager gives the view
        // of the current page.
        View page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(pager.getCurrentItem());
        // The first shown RecyclerView in the page, searched depth-first.
        RecyclerView list = (RecyclerView) find(page, v -> v instanceof RecyclerView && v.isShown());
        // Only rows currently laid out as children are searched, so the title must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, v -> v instanceof TextView && title.contentEquals(((TextView) v).getText())) != null) return row;
        }
        throw new AssertionError("no row " + title);
    }

    private static Music find(List<Music> musics, String title) {
        for (Music music : musics) {
            if (title.equals(music.getTitle())) return music;
        }
        throw new AssertionError(title);
    }

    private static View find(View view, Predicate<View> test) {
        // Pre-order: the view itself is tested before its children. A view that is not a ViewGroup
        // ends the loop at once, and null means nothing matched.
        if (test.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }
}

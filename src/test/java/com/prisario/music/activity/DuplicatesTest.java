/*
 * Runs the duplicate finder end to end under Robolectric. The test writes three tagged songs and
 * opens the settings screen, then builds the finder from the intent that the find-duplicates row
 * starts. It ticks one copy in the finder's list and confirms the CommonDialog with file deletion
 * turned on. Finally it checks the disk, the default music set in MusicDataManager and the
 * finder's empty state.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.data.MusicDataManager;
import app.dialog.CommonDialog;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/** Finding duplicate songs from the settings and deleting the picked copies. */
@RunWith(RobolectricTestRunner.class)
public class DuplicatesTest {

    @Test
    public void copiesWithTheSameTitleArtistAndLengthAreFoundAndThePickedOneDeleted() throws Exception {
        MusicFolder folder = new MusicFolder();
        folder.song("a/alpha.wav", 7, "Alpha", "Ann", "Stones", "Rock");
        // The returned File is kept so the test can later check that this copy, and only it, left
        // the disk and the library.
        File copy = folder.song("b/alpha (copy).wav", 7, "Alpha", "Ann", "Stones", "Rock");
        // Same title and artist as the others but length 12 instead of 7, so it must stay out of
        // the duplicate group.
        folder.song("c/alpha live.wav", 12, "Alpha", "Ann", "Live", "Rock");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Player.tracks();
        Player.restart();
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        settings.findViewById(R.id.preference_find_duplicate).performClick();
        ActivityDuplicatedFinder finder = Robolectric.buildActivity(ActivityDuplicatedFinder.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        Player.settle(finder);

        RecyclerView list = finder.findViewById(R.id.duplicate_list);
        assertEquals(3, list.getAdapter().getItemCount());   // the group and its two copies, not the live one
        assertEquals("Alpha", text(list, 0, R.id.music_item_title));
        // The two copies may come back in either order, so the test first finds the row showing
        // the copy's name: row is 1 if position 1 shows it, otherwise 2.
        int row = "alpha (copy).wav".equals(text(list, 1, R.id.music_item_title)) ? 1 : 2;
        assertEquals("alpha (copy).wav", text(list, row, R.id.music_item_title));
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        TextView delete = finder.findViewById(R.id.duplicate_delete);
        // The label counts the ticked rows, so one tick gives "Delete (1)".
        assertEquals("Delete (1)", delete.getText().toString());
        delete.performClick();
        Player.settle(finder);
        View dialog = null;
        // Keeps the last CommonDialog among the fragments; if none is shown, dialog stays null and
        // the next lookup throws.
        for (Fragment f : finder.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonDialog) dialog = f.getView();
        }
        dialog.findViewById(R.id.dialog_commen_extra_layout).performClick();   // also delete the file
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        Player.settle(finder);

        assertFalse(copy.exists());
        List<String> paths = new ArrayList<>();
        for (Music music : MusicDataManager.getInstance().getMusicList(MusicSet.getDefault())) paths.add(music.getPath());
        // Three songs minus the deleted copy leaves two: the original and the live version.
        assertEquals(2, paths.size());
        assertFalse(paths.contains(copy.getPath()));
        // Only one Alpha copy of length 7 is left, so no group remains and the list's empty view
        // shows.
        assertEquals(View.VISIBLE, finder.findViewById(R.id.duplicate_empty).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, which ends here
     * in a NullPointerException.
     */
    private static String text(RecyclerView list, int position, int id) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

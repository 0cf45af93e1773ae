/*
 * Robolectric tests for the scan screens, run on a temporary music folder set as the device's
 * external storage. The folder holds three songs: two under rock, one of them in its live
 * subfolder, and one under rockabilly. One test adds a song after the library has loaded and
 * rescans from the settings. Another ticks rock in the folder picker, passes the picker's result
 * back to the scan screen and scans only that folder. The third walks the picker's tree down and
 * back up. The nested shadow makes each scan report every file, and private helpers locate rows
 * and read their texts.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.data.MusicDataManager;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/** Rescanning the library from the settings, and choosing the folders the scan looks in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanTest.ReportingMediaScanner.class)
public class ScanTest {
    /**
     * A fresh folder and main screen are created before each test, so no test sees files another
     * test added.
     */
    private MusicFolder folder;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        folder = new MusicFolder();
        // The music folder is the device's storage.
        ShadowEnvironment.setExternalStorageDirectory(folder.root.toPath());
        // The public directory points at the same root, so both storage lookups resolve to the
        // test folder.
        ShadowEnvironment.setExternalStoragePublicDirectory(folder.root.toPath());
        Context context = RuntimeEnvironment.getApplication();
        // The storage has to report itself mounted before the app will read it.
        ShadowEnvironment.setExternalStorageState(context.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
        // rock and rockabilly share a prefix, so a scan limited to rock must still leave out
        // rockabilly's song.
        folder.song("rock/a.wav", 7, "Alpha", "Ann", "Stones", "Rock");
        folder.song("rock/live/b.wav", 7, "Beta", "Ann", "Stones", "Rock");
        folder.song("rockabilly/c.wav", 7, "Gamma", "Bob", "Blue", "Jazz");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Player.restart();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Player.settle(main);
    }

    @Test
    public void aRescanFromTheSettingsBringsASongAddedLaterIntoTheLibrary() throws Exception {
        // Written after the library has loaded, so only a rescan can find it.
        File added = folder.song("new/d.wav", 7, "Delta", "Dan", "Fresh", "Pop");
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        settings.findViewById(R.id.preference_scan).performClick();
        ScanMusicActivity scan = open(settings, ScanMusicActivity.class);
        // The library still lists the original three songs at this point.
        assertEquals(List.of("Alpha", "Beta", "Gamma"), titles(tracksList()));

        scan.findViewById(R.id.scan_start).performClick();
        // The scan runs off the main thread; waitFor polls until the status line reports four
        // songs.
        assertTrue(Player.waitFor(() -> "4 songs in the library".equals(text(scan, R.id.scan_status))));
        // ReportingMediaScanner saved each path it was given, so this shows the new file went
        // through the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(added.getPath()));
        // The main screen refreshes only once its pending work runs, which is why the check waits
        // until after settle.
        Player.settle(main);
        assertEquals(List.of("Alpha", "Beta", "Delta", "Gamma"), titles(tracksList()));
    }

    @Test
    public void theTickedFoldersAreTheOnlyOnesTheNextScanLooksIn() throws Exception {
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        Player.settle(scan);
        scan.findViewById(R.id.scan_choose_folders).performClick();
        // The request intent is kept so the picker's result can be delivered to the scan screen
        // later.
        Intent request = shadowOf(scan).getNextStartedActivityForResult().intent;
        ScanSettingActivity picker = open(scan, ScanSettingActivity.class);
        RecyclerView list = picker.findViewById(R.id.recyclerview);
        // Before anything is opened, the list shows a single row: the storage root itself.
        assertEquals(List.of(folder.root.getPath()), titles(list));
        row(list, 0).performClick();
        Player.settle(picker);
        // Android and Documents: the host's folders (the start screen looked in Documents for an export to import)
        assertEquals(List.of("Android", "Documents", "rock", "rockabilly"), titles(list));
        // rock counts both a.wav and live/b.wav, giving 2.
        assertEquals("2 songs", text(row(list, 2), R.id.scan_setting_item_extra)); // not rockabilly's song
        row(list, 2).findViewById(R.id.scan_setting_item_checkbox).performClick();
        // The start button closes the picker and returns the ticked folders in the "selectPaths"
        // extra.
        picker.findViewById(R.id.scan_setting_path_start).performClick();

        String rockPath = new File(folder.root, "rock").getPath();
        assertTrue(picker.isFinishing());
        assertEquals(List.of(rockPath), shadowOf(picker).getResultIntent().getStringArrayListExtra("selectPaths"));
        // Robolectric does not route results between screens on its own, so the picker's result is
        // delivered to the scan screen by hand.
        shadowOf(scan).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Player.settle(scan);
        // The received paths become the stored scan paths that the next scan uses.
        assertEquals(List.of(rockPath), MusicDataManager.getInstance().getScanPaths());
        scan.findViewById(R.id.scan_start).performClick();
        // Only rock's two songs are found, which rules out rockabilly's song despite the shared
        // prefix.
        assertTrue(Player.waitFor(() -> "2 songs in the library".equals(text(scan, R.id.scan_status))));
        List<String> library = new ArrayList<>();
        for (Music music : MusicDataManager.getInstance().getMusicList(MusicSet.getDefault())) library.add(music.getTitle());
        assertEquals(List.of("Alpha", "Beta"), library);
    }

    @Test
    public void foldersOpenOneLevelAtATimeAndBackClimbsUp() throws Exception {
        // The hidden .thumbnails folder must not appear in the listing checked below.
        assertTrue(new File(folder.root, ".thumbnails").mkdir());
        ScanSettingActivity picker = Robolectric.buildActivity(ScanSettingActivity.class).setup().get();
        Player.settle(picker);
        RecyclerView list = picker.findViewById(R.id.recyclerview);
        row(list, 0).performClick();
        Player.settle(picker);
        assertEquals(List.of("Android", "Documents", "rock", "rockabilly"), titles(list));
        // rockabilly holds only a file, so opening it shows a toast and leaves the list as it was.
        row(list, 3).performClick();
        assertEquals(picker.getString(R.string.no_subfolders), ShadowToast.getTextOfLatestToast());
        row(list, 2).performClick();
        Player.settle(picker);
        assertEquals(List.of("live"), titles(list));
        // The toolbar subtitle shows the full path of the folder that is open.
        assertEquals(new File(folder.root, "rock").getPath(), String.valueOf(((Toolbar) picker.findViewById(R.id.toolbar)).getSubtitle()));
        // One back press returns to the root's contents instead of closing the picker.
        picker.onBackPressed();
        Player.settle(picker);
        assertEquals(List.of("Android", "Documents", "rock", "rockabilly"), titles(list));
        // Two more presses climb past the top of the tree, and the picker finishes.
        picker.onBackPressed();
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    /** The device's media scanner, which reports each file scanned (the media provider stand-in reads the folder itself). */
    @Implements(MediaScannerConnection.class)
    public static class ReportingMediaScanner extends ShadowMediaScannerConnection {
        /**
         * First records the paths through the standard shadow, passing no listener, then calls the
         * caller's listener once per path with a null Uri, in array order. The listener is called
         * directly, so a null listener cannot be used here.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, null);
            for (String path : paths) callback.onScanCompleted(path, null);
        }
    }

    /**
     * Consumes the next intent that from started, asserts that it targets type, and builds that
     * screen from the same intent so its extras arrive.
     */
    private <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, started).setup().get();
        Player.settle(screen);
        return screen;
    }

    private RecyclerView tracksList() {
        ViewPager2 tabs = main.findViewById(R.id.view_pager);
        // Assumes the current page is the tracks page; the page view is found through the pager's
        // inner RecyclerView.
        View page = ((RecyclerView) tabs.getChildAt(0)).getLayoutManager().findViewByPosition(tabs.getCurrentItem());
        return page.findViewById(R.id.recyclerview);
    }

    /**
     * Works only for a position that is laid out; otherwise findViewHolderForAdapterPosition
     * returns null and this call throws.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Looks the id up in an Activity or a View, so the same helper serves both screens and single
     * rows.
     */
    private static String text(Object in, int id) {
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.music_item_title);
            // Rows from the folder picker have no music title, so their own title id is used
            // instead.
            if (title == null) title = list.getChildAt(i).findViewById(R.id.scan_setting_item_title);
            // Only children currently attached are read, in layout order, so rows scrolled off
            // screen are not included.
            titles.add(((TextView) title).getText().toString());
        }
        return titles;
    }
}

/*
 * Tests the player screen under Robolectric: setUp plays Alpha from the Tracks tab, taps the mini
 * player page showing Alpha, and builds the player screen from the intent that tap started. Native
 * graphics mode makes Bitmap encoding and decoding produce real images, which the cover written in
 * setUp and the saved-picture check depend on. Tests press controls through click, which settles
 * after each press, and read dialogs through the latest one shown. The shared audio field is the
 * controller returned by Player.restart, against which playback state is checked.
 * RecordingMediaPlayer is swapped in for one test only, to capture the speed the screen passes to
 * the MediaPlayer.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.audio.AudioController;
import app.audio.MusicFormat;
import app.audio.PlayerManager;
import app.data.MusicDataManager;
import app.mode.PlayModeUtil;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/** The player screen as the mini player opens it, with its speed, song menu and cover-saving screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicPlayActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AudioController audio;
    private MusicPlayActivity player;

    @Before
    public void setUp() throws Exception {
        MusicFolder folder = MusicFolder.threeSongs();
        // A plain 64x64 PNG is written into folder "a" as the cover; Gamma, later shown to have
        // none, does not get it.
        Bitmap cover = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        cover.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(new File(folder.root, "a/cover.png"))) {
            cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Player.tracks();
        audio = Player.restart();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(main);
        // Plays the first song from the Tracks tab, then taps the mini player.
        ViewPager2 tabs = main.findViewById(R.id.view_pager);
        View page = ((RecyclerView) tabs.getChildAt(0)).getLayoutManager().findViewByPosition(tabs.getCurrentItem());
        RecyclerView.class.cast(page.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(main);
        ViewGroup mini = main.findViewById(R.id.main_control_pager);
        // The mini pager may hold neighbouring pages, so only the page titled Alpha is clicked.
        for (int i = 0; i < mini.getChildCount(); i++) {
            if ("Alpha".equals(text(mini.getChildAt(i), R.id.item_main_control_title))) mini.getChildAt(i).performClick();
        }
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), started.getComponent().getClassName());
        player = Robolectric.buildActivity(MusicPlayActivity.class, started).setup().get();
        settle(player);
    }

    @Test
    public void showsThePlayingSongAndItsPositionMoves() throws Exception {
        assertEquals("Alpha", shown(R.id.music_play_title));
        assertEquals("Ann", shown(R.id.music_play_artist));
        // Alpha's total time is shown as 00:07.
        assertEquals("00:07", shown(R.id.music_play_total_time));
        SeekBar bar = view(R.id.music_play_progress);
        int start = bar.getProgress();
        // Running the looper for 2000 ms must move the bar by about 2000, within 600, and the
        // current-time text follows the bar.
        Player.idle(2000);
        assertEquals(start + 2000, bar.getProgress(), 600);
        assertEquals(MusicFormat.formatTime(bar.getProgress()), shown(R.id.music_play_curr_time));
    }

    @Test
    public void draggingTheBarSeeks() throws Exception {
        // Moving the bar to 5000 must put the player within 200 ms of it, with no settle in
        // between.
        this.<SeekBar>view(R.id.music_play_progress).setProgress(5000, true);
        assertEquals(5000, audio.getCurrentPosition(), 200);
    }

    @Test
    public void eachControlActsOnPlayback() throws Exception {
        click(R.id.music_play_play_pause);
        assertFalse(audio.isPlaying());
        click(R.id.music_play_play_pause);
        assertTrue(audio.isPlaying());
        click(R.id.music_play_next);
        assertEquals("Beta", audio.getCurrentMusic().getTitle());
        assertEquals("Beta", shown(R.id.music_play_title));
        click(R.id.music_play_previous);
        assertEquals("Alpha", shown(R.id.music_play_title));

        // The expected icon is worked out before the click from the next mode; afterwards both the
        // controller's mode and the button's drawable must match it.
        int mode = PlayModeUtil.getModeIcon(PlayModeUtil.getNextMode());
        click(R.id.music_play_mode);
        assertEquals(mode, PlayModeUtil.getModeIcon(audio.getPlayMode()));
        assertEquals(mode, shadowOf(this.<ImageView>view(R.id.music_play_mode).getDrawable()).getCreatedFromResId());

        click(R.id.music_play_favorite);
        assertTrue(view(R.id.music_play_favorite).isSelected());
        // The favourite set is filled in the background, so the check is polled until the current
        // song is in it.
        assertTrue(Player.waitFor(() -> MusicDataManager.getInstance().getMusicList(new MusicSet(1)).contains(audio.getCurrentMusic())));
    }

    @Test
    @Config(shadows = RecordingMediaPlayer.class)
    public void aSpeedChangeReachesThePlayer() throws Exception {
        click(R.id.music_play_tempo);
        SeekBar speed = inDialog(R.id.popup_seek_speed);
        // Progress 15 maps to speed 1.25 and the reset button returns progress 10, which maps to
        // speed 1.
        speed.setProgress(15, true);
        assertEquals(1.25f, RecordingMediaPlayer.params.getSpeed(), 0.001f);
        assertEquals("Speed: 1.25 x", text(inDialog(R.id.popup_text_speed), 0));
        inDialog(R.id.popup_refresh_speed).performClick();
        assertEquals(1f, RecordingMediaPlayer.params.getSpeed(), 0.001f);
        assertEquals(10, speed.getProgress());
    }

    @Test
    public void longPressOnTheCoverSavesItToAPictureFile() throws Exception {
        View cover = view(R.id.music_play_album);
        // The long press only acts once the cover has loaded, so it is retried until it reports
        // that it was handled.
        assertTrue(Player.waitFor(() -> cover.performLongClick()));
        Intent started = shadowOf(player).getNextStartedActivity();
        ActivityAlbumSave save = Robolectric.buildActivity(ActivityAlbumSave.class, started).setup().get();
        View button = save.findViewById(R.id.album_save_button);
        // The save button is enabled only after the picture is ready; after the click, one file
        // must appear under the app's folder in Pictures and decode as an image.
        assertTrue(Player.waitFor(button::isEnabled));
        button.performClick();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        assertTrue(Player.waitFor(() -> dir.list() != null && dir.list().length == 1));
        byte[] image = Files.readAllBytes(dir.listFiles()[0].toPath());
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));
    }

    @Test
    public void aSongWithoutCoverHasNothingToSave() throws Exception {
        // Two steps past Alpha reach Gamma, the song without a cover.
        click(R.id.music_play_next);
        click(R.id.music_play_next);
        assertEquals("Gamma", audio.getCurrentMusic().getTitle());
        View cover = view(R.id.music_play_album);
        // The condition never holds, so this just runs the full wait; its result is not used.
        Player.waitFor(() -> false); // Glide's load of the missing cover ends
        assertFalse(cover.performLongClick());
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void theSongMenuSetsTheVolumeAndMutes() throws Exception {
        click(R.id.music_play_more);
        PlayerManager manager = PlayerManager.getInstance();
        SeekBar volume = inDialog(R.id.dialog_seek_bar);
        // Half of the bar's maximum must reach the stream volume; mute sets it to 0 and shows 0%,
        // and unmuting restores the earlier half value.
        volume.setProgress(volume.getMax() / 2, true);
        assertEquals(volume.getMax() / 2, manager.getStreamVolume());
        View mute = inDialog(R.id.dialog_volume_icon);
        mute.performClick();
        assertEquals(0, manager.getStreamVolume());
        assertEquals("0%", text(inDialog(R.id.dialog_volume_text), 0));
        mute.performClick();
        assertEquals(volume.getMax() / 2, manager.getStreamVolume());
    }

    @Test
    public void theSongMenuHidesTheSongAndOpensItsAlbum() throws Exception {
        Music alpha = audio.getCurrentMusic();
        menuRow(R.string.dlg_more_view_album);
        Intent album = shadowOf(player).getNextStartedActivity();
        assertEquals(ActivityRelativeAlbum.class.getName(), album.getComponent().getClassName());
        // The album screen receives the song's set under the extra key KEY_MUSIC_SET, here the
        // album Stones.
        assertEquals("Stones", album.<MusicSet>getParcelableExtra("KEY_MUSIC_SET").getName());

        menuRow(R.string.hide_music);
        // Hiding removes Alpha from both the queue and the library, and the screen moves off it.
        assertFalse(audio.getMusicList(true).contains(alpha));
        assertFalse(MusicDataManager.getInstance().getMusicList(MusicSet.getDefault()).contains(alpha));
        assertNotEquals("Alpha", shown(R.id.music_play_title));
    }

    /** Opens the song menu and taps the row with the given text. */
    private void menuRow(int textRes) throws Exception {
        click(R.id.music_play_more);
        ViewGroup rows = inDialog(R.id.bottom_menu_list);
        // Every row whose text matches is clicked, then the screen settles once.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (context.getString(textRes).equals(text(rows.getChildAt(i), R.id.bottom_menu_item_text))) {
                rows.getChildAt(i).performClick();
            }
        }
        settle(player);
    }

    /** Records the speed and pitch the player hands to the MediaPlayer. */
    @Implements(MediaPlayer.class)
    public static class RecordingMediaPlayer extends ShadowMediaPlayer {
        /**
         * Static, so the test can read the last params without a handle to the shadow instance; it
         * holds only the latest call.
         */
        static PlaybackParams params;

        @Implementation
        protected void setPlaybackParams(PlaybackParams playbackParams) {
            params = playbackParams;
        }
    }

    private void click(int id) throws Exception {
        view(id).performClick();
        settle(player);
    }

    private <T extends View> T view(int id) {
        // The result is cast to whatever type the caller expects.
        return player.findViewById(id);
    }

    private static <T extends View> T inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private String shown(int id) {
        return text(view(id), 0);
    }

    private static String text(View view, int id) {
        // An id of 0 means the view itself; a view that is not a TextView gives null.
        View found = id == 0 ? view : view.findViewById(id);
        return found instanceof TextView ? ((TextView) found).getText().toString() : null;
    }

    /** Lets the data thread, Glide and the pool finish while the main looper runs, up to 3 s. */

    private static void settle(android.app.Activity activity) throws Exception {
        Player.settle(activity);
    }
}

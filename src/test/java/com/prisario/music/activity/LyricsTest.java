/*
 * Checks the lyric features of MusicPlayActivity: the lyric page that tracks playback, the
 * full-screen lyric, and the options dialog that searches online, adds or edits a .lrc beside the
 * song, and resets a bound file. setUp writes a.lrc next to a.wav with lines at 0, 2 and 4
 * seconds, leaves b.wav without a lyric, and starts playing Alpha before opening the player. Tests
 * drive the latest dialog through ShadowDialog and confirm results on the current Music, in the
 * library's default set and in the file on disk.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.lrc.view.LyricView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.audio.AudioController;
import app.data.MusicDataManager;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/** The player's lyric page, full-screen lyric and lyric options (search online, edit, reset). */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
    private MusicFolder folder;
    private AudioController audio;
    private MusicPlayActivity player;

    @Before
    public void setUp() throws Exception {
        folder = new MusicFolder();
        File alpha = folder.song("a/a.wav", 7, "Alpha", "Ann", "Stones", "Rock");
        folder.song("a/b.wav", 7, "Beta", "Ann", "Stones", "Rock");
        // a.lrc shares the song's base name and is expected to be shown without any binding; the
        // [ar:Ann] tag line carries no time and the timed lines start at 0.
        write(new File(alpha.getParent(), "a.lrc"), "[ar:Ann]\n[00:00.00]First\n[00:02.00]Second\n[00:04.00]Third\n");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        List<Music> tracks = Player.tracks();
        audio = Player.restart();
        audio.setMusicAndPlay(tracks, 0);
        player = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        Player.settle(player);
    }

    @Test
    public void theLyricBesideTheSongFollowsPlaybackAndOpensFullScreen() throws Exception {
        ((ViewPager) player.findViewById(R.id.music_play_pager)).setCurrentItem(1, false);
        Player.settle(player);
        LyricView lyric = player.findViewById(R.id.music_play_lrc);
        assertTrue(lyric.hasLyric());
        // At 2.5 s the play position is past 00:02.00 but before 00:04.00, so the current line
        // index is 1; 2 s later, at 4.5 s, it is 2.
        Player.idle(2500);
        assertEquals(1, currentLine(lyric));
        Player.idle(2000);
        assertEquals(2, currentLine(lyric));

        // The full-screen lyric opens on the same line, and its back button removes it, so the
        // view is no longer found.
        lyric.performClick();
        Player.settle(player);
        LyricView full = player.findViewById(R.id.full_lyric_view);
        assertTrue(full.hasLyric());
        assertEquals(2, currentLine(full));
        player.findViewById(R.id.full_lyric_back).performClick();
        Player.settle(player);
        assertNull(player.findViewById(R.id.full_lyric_view));
    }

    @Test
    public void addedLyricsAreWrittenBesideTheSongAndShown() throws Exception {
        // Beta has no lyric yet, so the options dialog's edit button reads "add".
        audio.playNext();
        Player.settle(player);
        openOptions();
        TextView edit = inDialog(R.id.dialog_button_search_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals(player.getString(R.string.add), edit.getText().toString());
        edit.performClick();
        Player.settle(player);
        // The typed text must be written unchanged to a/b.lrc beside b.wav; the write finishes
        // later, so waitFor polls for the success toast.
        this.<EditText>inDialog(R.id.lrc_edit_input).setText("[00:00.50]Hello");
        inDialog(R.id.dialog_button_ok).performClick();
        File lrc = new File(folder.root, "a/b.lrc");
        assertTrue(Player.waitFor(() -> player.getString(R.string.audio_editor_succeed).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("[00:00.50]Hello", new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8));
        Player.settle(player);
        assertEquals(lrc.getPath(), audio.getCurrentMusic().getLyricPath());
        // Index 1 of the default set is Beta, the song now playing.
        assertEquals(lrc.getPath(), MusicDataManager.getInstance().getMusicList(MusicSet.getDefault()).get(1).getLyricPath());
        ((ViewPager) player.findViewById(R.id.music_play_pager)).setCurrentItem(1, false);
        Player.settle(player);
        assertTrue(this.<LyricView>view(R.id.music_play_lrc).hasLyric());

        // Now the song has a lyric: the same button edits it, the editor opening with its text.
        openOptions();
        edit = inDialog(R.id.dialog_button_search_edit);
        assertEquals(player.getString(R.string.equalizer_edit), edit.getText().toString());
        edit.performClick();
        Player.settle(player);
        // The editor fills its text from the file after opening, so waitFor polls until it
        // matches.
        assertTrue(Player.waitFor(() -> "[00:00.50]Hello".equals(this.<EditText>inDialog(R.id.lrc_edit_input).getText().toString())));
    }

    @Test
    public void onlineSearchHandsOnTheTypedNameAndAnEmptyNameOnlyWarns() throws Exception {
        openOptions();
        // The name field opens with the song title; the query sent is the typed text with "
        // lyrics" appended.
        assertEquals("Alpha", this.<EditText>inDialog(R.id.edittext).getText().toString());
        this.<EditText>inDialog(R.id.edittext).setText("Alpha Ann");
        inDialog(R.id.dialog_button_search_online).performClick();
        Intent search = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("Alpha Ann lyrics", search.getStringExtra(SearchManager.QUERY));

        openOptions();
        // A name of only spaces counts as empty: no search starts and an input error toast shows
        // instead.
        this.<EditText>inDialog(R.id.edittext).setText("  ");
        inDialog(R.id.dialog_button_search_online).performClick();
        assertNull(shadowOf(player).getNextStartedActivity());
        assertEquals(player.getString(R.string.equalizer_edit_input_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetDropsTheBindingAndTheLyricBesideTheSongReturns() throws Exception {
        // A file outside the song's folder is bound explicitly, and the reset button is expected
        // only while such a binding exists.
        File other = new File(folder.root, "lyrics/other.lrc");
        write(other, "[00:00.00]Other\n");
        com.prisario.music.model.lrc.LrcBinder.bind(player, audio.getCurrentMusic(), other.getPath());
        Player.settle(player);
        openOptions();
        assertEquals(View.VISIBLE, inDialog(R.id.lrc_search_reset).getVisibility());
        inDialog(R.id.lrc_search_reset).performClick();
        Player.settle(player);
        assertNull(audio.getCurrentMusic().getLyricPath());
        // After reset the binding is null on both the playing Music and the library, and the reset
        // button is gone.
        assertNull(MusicDataManager.getInstance().getMusicList(MusicSet.getDefault()).get(0).getLyricPath());
        openOptions();
        assertEquals(View.GONE, inDialog(R.id.lrc_search_reset).getVisibility());
    }

    private void openOptions() throws Exception {
        player.findViewById(R.id.music_play_lyric).performClick();
        Player.settle(player);
        // Fails early if the latest dialog is not the lyric options, found by its name field.
        assertNotNull(inDialog(R.id.edittext));
    }

    private static int currentLine(LyricView view) throws Exception {
        // Reads LyricView's private field currentIndex by reflection; renaming that field breaks
        // these tests.
        Field index = LyricView.class.getDeclaredField("currentIndex");
        index.setAccessible(true);
        return index.getInt(view);
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private <T extends View> T view(int id) {
        return player.findViewById(id);
    }

    private static <T extends View> T inDialog(int id) {
        // Always searches the most recently shown dialog, so it must be called after the wanted
        // dialog opens.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }
}

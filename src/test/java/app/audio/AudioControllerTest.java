/*
 * Drives AudioController the way the screens do, and checks the playing flag, current song, queue
 * and position against the clock that Player.idle advances. Each test starts from the controller
 * that Player.restart() returns after setUp has added a fourth song, Delta, to the three-song
 * folder. The track list therefore reads Alpha, Beta, Delta, Gamma, and indexes 0 to 3 follow that
 * order. Positions after an idle are checked as lower bounds with 100 ms of slack: 1000 ms idled
 * must give at least 900.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testutil.Player.idle;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.data.MusicDataManager;
import app.mode.MusicQueue;
import testutil.MusicFolder;
import testutil.Player;

/** Playback as the screens drive it through AudioController, over four 7 s songs: Alpha, Beta, Delta, Gamma. */
@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {
    private List<Music> tracks;
    private AudioController controller;

    @Before
    public void setUp() throws Exception {
        // MusicFolder.threeSongs() supplies the other three songs; Delta goes into folder b, so
        // the track list read next holds four 7 s songs.
        MusicFolder folder = MusicFolder.threeSongs();
        folder.song("b/d.wav", 7, "Delta", "Bob", "Blue", "Jazz");
        tracks = Player.tracks();
        // Player.restart() is called once every song exists; queueAndPositionSurviveARestart calls
        // it again to check what outlives the old controller.
        controller = Player.restart();
    }

    @Test
    public void playsAListFromTheChosenSong() {
        // Index 2 of Alpha, Beta, Delta, Gamma is Delta, and all four songs become the queue.
        controller.setMusicAndPlay(tracks, 2);
        assertTrue(controller.isPlaying());
        assertEquals("Delta", controller.getCurrentMusic().getTitle());
        assertEquals(4, controller.getMusicList(false).size());
        idle(1000);
        assertTrue(controller.getCurrentPosition() >= 900);
    }

    @Test
    public void pausesAndResumesWhereItStopped() {
        controller.setMusicAndPlay(tracks, 0);
        idle(1500);
        controller.playOrPause();
        assertFalse(controller.isPlaying());
        // While paused, the position must stay the same across 1000 ms of idling.
        int position = controller.getCurrentPosition();
        idle(1000);
        assertEquals(position, controller.getCurrentPosition());
        controller.playOrPause();
        assertTrue(controller.isPlaying());
        idle(1000);
        assertTrue(controller.getCurrentPosition() >= position + 900);
    }

    @Test
    public void nextAndPreviousFollowThePlayMode() {
        controller.setMusicAndPlay(tracks, 0);
        controller.setPlayMode(MusicQueue.create(2, 0)); // in order
        // Starting from Alpha, next gives index 1, the first previous goes back to 0, and the
        // second wraps to the last index, 3.
        controller.playNext();
        assertEquals(1, controller.getPlayingIndex());
        controller.previous();
        controller.previous();
        assertEquals("previous wraps to the end", 3, controller.getPlayingIndex());

        controller.setPlayMode(MusicQueue.create(1, 0)); // repeat one
        // From index 3, the move goes to 0, past the end of the queue.
        controller.playNext();
        assertEquals("the user's next still moves on", 0, controller.getPlayingIndex());

        controller.setPlayMode(MusicQueue.create(0, 1)); // shuffle
        // The current song plus three nexts makes four picks; they must be all four songs, in the
        // order getShuffleList reports, and previous steps back from order.get(3) to order.get(2).
        List<Music> order = new ArrayList<>();
        order.add(controller.getCurrentMusic());
        for (int i = 0; i < 3; i++) {
            controller.playNext();
            order.add(controller.getCurrentMusic());
        }
        assertEquals("a round visits every song once", 4, new HashSet<>(order).size());
        assertEquals(order, controller.getPlayMode().getShuffleList());
        controller.previous();
        assertEquals(order.get(2), controller.getCurrentMusic());
    }

    @Test
    public void seeksWithinTheSong() {
        controller.setMusicAndPlay(tracks, 1);
        // 3000 ms plus one second of play gives at least 3900.
        controller.seekTo(3000, false);
        idle(1000);
        assertTrue(controller.getCurrentPosition() >= 3900);
        // From about 4000 ms, a 10000 ms rewind would go negative; the position must land within
        // 200 ms of zero.
        controller.seekBy(-10000, false);
        assertTrue("clamped at the start", controller.getCurrentPosition() < 200);
    }

    @Test
    public void aCompletedSongMovesOnPerMode() {
        controller.setMusicAndPlay(tracks, 0);
        // 7300 ms covers Alpha's 7 s with margin, so the completion has been handled and Beta is
        // playing.
        idle(7300);
        assertEquals("Beta", controller.getCurrentMusic().getTitle());
        assertTrue(controller.isPlaying());

        controller.setPlayMode(MusicQueue.create(1, 0));
        idle(7300);
        assertEquals("repeat one plays it again", "Beta", controller.getCurrentMusic().getTitle());

        controller.setPlayMode(MusicQueue.create(2, 0));
        // A null list is passed, and the test expects the four-song queue to be kept and index 3,
        // Gamma, to play; in order mode its completion leaves Alpha current but stopped.
        controller.setMusicAndPlay(null, 3);
        idle(7300);
        assertEquals("in order stops after the last song", "Alpha", controller.getCurrentMusic().getTitle());
        assertFalse(controller.isPlaying());
    }

    @Test
    public void editsTheQueue() {
        // The new ArrayList gives the controller a separate, mutable list: Alpha, Beta.
        controller.setMusicAndPlay(new ArrayList<>(tracks.subList(0, 2)), 0);
        // Gamma goes right after the playing Alpha and Delta goes at the end: Alpha, Gamma, Beta,
        // Delta.
        controller.appendMusicToNext(tracks.get(3));
        controller.appendMusic(tracks.get(2));
        assertEquals(titles(tracks.get(0), tracks.get(3), tracks.get(1), tracks.get(2)), titles(controller.getMusicList(false)));

        // Removing index 1 drops Gamma; swapping the ends of Alpha, Beta, Delta then gives Delta,
        // Beta, Alpha.
        controller.removeMusicAt(1);
        controller.swapMusic(0, 2);
        assertEquals(titles(tracks.get(2), tracks.get(1), tracks.get(0)), titles(controller.getMusicList(false)));
        assertEquals("the playing song moves with its entry", 2, controller.getPlayingIndex());

        // Removing the song that is playing leaves another song current, and playback goes on.
        controller.removeMusic(tracks.get(0));
        assertNotEquals(tracks.get(0), controller.getCurrentMusic());
        assertTrue(controller.isPlaying());

        controller.clearMusic();
        assertTrue(controller.getMusicList(false).isEmpty());
        // An emptied queue reports a current song with id -1 instead of null.
        assertEquals(-1, controller.getCurrentMusic().getId());
        assertFalse(controller.isPlaying());
    }

    @Test
    public void queueAndPositionSurviveARestart() throws Exception {
        // The queue is Beta, Delta, Gamma; index 1 is Delta, which is tracks.get(2).
        List<Music> three = new ArrayList<>(tracks.subList(1, 4));
        controller.setMusicAndPlay(three, 1);
        // After 3.5 s of play, the seek to 2500 ms and the pause fix the position that must come
        // back; the 1.5 s idle while paused must not move it.
        idle(3500);
        controller.seekTo(2500, false);
        controller.pause();
        idle(1500);
        // Stored data is flushed before set -2 is read; Delta is the only song that was played.
        Player.flushData();
        assertEquals("played 3 s: recently played", titles(tracks.get(2)),
                titles(MusicDataManager.getInstance().getMusicList(new MusicSet(-2))));

        // The fresh controller must restore the same queue with Delta paused at exactly 2500 ms,
        // then play on: 500 ms more gives at least 2900.
        controller = Player.restart();
        assertEquals(titles(three.toArray(new Music[0])), titles(controller.getMusicList(false)));
        assertEquals(tracks.get(2), controller.getCurrentMusic());
        assertFalse(controller.isPlaying());
        assertEquals(2500, controller.getCurrentPosition());
        controller.play();
        idle(500);
        assertTrue(controller.getCurrentPosition() >= 2900);
    }

    @Test
    public void anUnplayableSongIsReportedThenSkipped() {
        // Robolectric's ShadowMediaPlayer throws the IOException when Gamma's path is set as the
        // data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(tracks.get(3).getPath()), new IOException("bad"));
        controller.setMusicAndPlay(tracks, 3);
        // After 10 ms the failure has already been shown in a toast naming the song, and nothing
        // plays.
        idle(10);
        assertFalse(controller.isPlaying());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Gamma"));
        // About two seconds later, the controller has moved on from index 3 to Alpha and plays it.
        idle(2100);
        assertEquals("Alpha", controller.getCurrentMusic().getTitle());
        assertTrue(controller.isPlaying());
    }

    /**
     * Assertions compare titles, so a failure lists song names; the varargs form lists the
     * expected songs.
     */
    private static List<String> titles(Music... musics) {
        return titles(java.util.Arrays.asList(musics));
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) titles.add(music.getTitle());
        return titles;
    }
}

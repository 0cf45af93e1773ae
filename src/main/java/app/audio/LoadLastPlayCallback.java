/*
 * On the main thread, fills the play queue from the last-play data once LoadLastPlayTask has
 * loaded the list, but only if nothing has filled the queue yet. It then marks the controller
 * ready and replays a play() that came in before the restore.
 */
package app.audio;

import android.util.Log;

import com.prisario.music.entity.Music;

import java.util.Arrays;
import java.util.List;

import app.audio.PlayQueue.QueueResult;
import util.AppLog;

class LoadLastPlayCallback implements Runnable {
    final List musics;
    final LoadLastPlayTask task;

    LoadLastPlayCallback(LoadLastPlayTask task, List musics) {
        this.task = task;
        this.musics = musics;
    }

    @Override
    public void run() {
        // If the queue already has songs, restoring is skipped, but ready is still set below.
        if (this.task.controller.queue.getCount() == 0) {
            QueueResult result;
            // last play data holds the music id and the saved position
            if (this.task.lastPlay == null || this.task.lastPlay.length != 2 || this.task.lastPlay[0] == -1) {
                // Missing or malformed data loads the set again on the main thread, selects index
                // 0 and does not call the player.
                result = this.task.controller.queue.setList(this.task.controller.loadQueue(this.task.musicSet), 0);
                this.task.controller.applyResult(result);
            } else {
                if (AppLog.debug) {
                    Log.e("AudioController", "lastPlayData:" + Arrays.toString(this.task.lastPlay));
                }
                Music music = new Music(this.task.lastPlay[0]);
                // Uses the list preloaded by the task and selects the saved song by id.
                result = this.task.controller.queue.setListWithMusic(this.musics, music);
                if (result.isMusicChanged()) {
                    this.task.controller.player.play(this.task.controller.getCurrentMusic(), 24);
                }
                // Seeks only when a saved position above 0 exists and the saved song really became
                // current. false keeps it from playing.
                if (this.task.lastPlay[1] > 0 && music.equals(this.task.controller.getCurrentMusic())) {
                    this.task.controller.seekTo(this.task.lastPlay[1], false);
                }
                this.task.controller.applyResult(result);
            }
        }
        // Set after every branch, so play() calls made before the restore run exactly once here.
        this.task.controller.ready = true;
        if (this.task.controller.playPending) {
            this.task.controller.playPending = false;
            this.task.controller.play();
        }
    }
}

/*
 * Loads the music set's song list on the thread it runs on, then posts LoadLastPlayCallback to the
 * main thread with that list and the saved progress.
 */
package app.audio;

import com.prisario.music.entity.MusicSet;

import app.util.MainThreadExecutor;

class LoadLastPlayTask implements Runnable {
    final AudioController controller;
    final MusicSet musicSet;

    final int[] lastPlay;

    LoadLastPlayTask(AudioController controller, MusicSet musicSet, int[] lastPlay) {
        this.controller = controller;
        this.musicSet = musicSet;
        this.lastPlay = lastPlay;
    }

    @Override
    public void run() {
        MainThreadExecutor.getInstance().post(new LoadLastPlayCallback(this, this.controller.loadQueue(this.musicSet)));
    }
}

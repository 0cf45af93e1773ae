package data;

import com.prisario.music.entity.Music;

import java.util.ArrayList;

import app.data.AsyncRunner;
import app.data.MusicDataManager;
import app.task.TaskScheduler;

/**
 * Stores a playlist's song order while the user drags songs: saves that come within 1.5 s of each
 * other end in one background write of the last order.
 */
public class MusicOrderSaver {

    public void save(final ArrayList<Music> musics, final int setId) {
        TaskScheduler.schedule("MusicOrderSaver" + hashCode(), new Runnable() {
            @Override
            public void run() {
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDataManager.getInstance().updateMusicSort(musics, setId);
                    }
                });
            }
        }, 1500);
    }
}

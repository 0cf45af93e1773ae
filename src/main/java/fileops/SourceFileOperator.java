package fileops;

import android.content.ContentUris;
import android.content.Context;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import callback.OperationCallback;
import data.OperationData;
import operation.OperationManager;
import operation.OperationTask;

/**
 * Operations on songs' audio files on the device.
 */
public final class SourceFileOperator {

    private SourceFileOperator() {
    }

    /**
     * Deletes the songs' files, one task per song: the MediaStore row goes, and MediaStore deletes
     * the file with it. A song whose row could not be deleted counts as failed.
     */
    public static void deleteFiles(List<Music> musics, OperationCallback callback, OperationManager.Listener listener) {
        List<OperationTask<? extends OperationData>> tasks = new ArrayList<>(musics.size());
        for (Music music : musics) {
            tasks.add(new DeleteTask(music));
        }
        OperationManager.execute(tasks, callback, listener);
    }

    private static final class DeleteTask extends OperationTask<MusicOperation> {

        DeleteTask(Music music) {
            super(new MusicOperation(music));
        }

        @Override
        protected boolean execute(Context context) {
            try {
                return context.getContentResolver().delete(ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, getData().getMusic().getId()), null, null) > 0;
            } catch (SecurityException e) {
                // From Android 10 on, files of other apps need the user's consent; such a file stays.
                return false;
            }
        }
    }
}

package app.binding;

import android.content.Context;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.data.AsyncRunner;
import app.data.MusicDataManager;
import app.dialog.CommonDialog;
import app.music.RingtoneHelper;
import callback.OperationCallback;
import data.OperationData;
import fileops.MusicOperation;
import fileops.SourceFileOperator;
import media.adfree.music.mp3player.R;
import operation.OperationTask;

/**
 * What a {@link CommonDialog} asks and does, by mode: 1 delete songs, 2 remove songs from a set,
 * 3 delete a set, 4 clear a list, 6 set a song as the ringtone. attach fills in the dialog's
 * texts; confirm (its OK button) closes the dialog and does the work, database and file work on
 * AsyncRunner.
 */
public abstract class DialogController {

    final ArgumentBuilder data;

    DialogController(ArgumentBuilder data) {
        this.data = data;
    }

    /**
     * The controller of a mode; null (the dialog then closes) for an unknown mode or no data.
     */
    public static DialogController create(int mode, ArgumentBuilder data) {
        if (data == null) {
            return null;
        }
        switch (mode) {
            case 1:
                return new DeleteMusics(data);
            case 2:
                return new RemoveFromSet(data);
            case 3:
                // A playlist (positive id) is deleted itself; an album, artist, folder or genre by
                // its songs.
                return data.getMusicSet().getId() > 0 ? new DeletePlaylist(data) : new DeleteMusics(data);
            case 4:
                return new ClearList(data);
            case 6:
                return new SetRingtone(data);
            default:
                return null;
        }
    }

    public abstract void attach(CommonDialog dialog);

    public abstract void confirm(CommonDialog dialog);

    public void detach(CommonDialog dialog) {
        // Nothing is bound to the dialog beyond its texts.
    }

    /**
     * Deletes songs: with deleteFiles their files go (SourceFileOperator; MediaStore deletes the
     * file with its row) and the deleted songs are marked state 2; otherwise they only leave the
     * library (state 0, listed under the deleted songs). Deleted or hidden songs leave the play
     * queue; a song whose file could not be deleted stays in the library and the queue. Worker
     * thread.
     */
    static void deleteMusics(List<Music> musics, boolean deleteFiles) {
        if (!deleteFiles) {
            for (Music music : musics) {
                MusicDataManager.getInstance().setHidden(music, true);
            }
            leaveQueue(musics);
            return;
        }
        SourceFileOperator.deleteFiles(musics, new OperationCallback() {
            @Override
            public void doOperationOnEnd(Context context, OperationTask<? extends OperationData> task, boolean succeed) {
                if (succeed) {
                    Music music = ((MusicOperation) task.getData()).getMusic();
                    music.setState(2);
                    MusicDataManager.getInstance().updateMusicState(music, true);
                }
            }
        }, (results, succeedTaskCount) -> {
            List<Music> deleted = new ArrayList<>(succeedTaskCount);
            for (OperationTask<? extends OperationData> task : results) {
                if (task.isSucceed()) {
                    deleted.add(((MusicOperation) task.getData()).getMusic());
                }
            }
            leaveQueue(deleted);
        });
    }

    private static void leaveQueue(List<Music> musics) {
        AudioController.getInstance().removeMusics(musics);
        AudioController.getInstance().notifyPlayerUpdated();
    }

    /**
     * Takes songs out of a set; out of the favourites, the queue's copies lose the heart too.
     * Worker thread.
     */
    static void removeFromSet(List<Music> musics, MusicSet set) {
        MusicDataManager.getInstance().removeMusicsFromSet(musics, set);
        if (set.getId() == 1) {
            for (Music music : musics) {
                music.setFavorite(false);
            }
            AudioController.getInstance().updateMusics(musics, (entry, given) -> entry.setFavorite(false), null);
        }
        AudioController.getInstance().notifyPlayerUpdated();
    }

    /**
     * Modes 1 and 3 (album, artist, folder, genre): the given songs, or all songs of the given set.
     * The extra row asks whether the files go too; songs of the music directory (-16) are already
     * out of the library, so only their files can be deleted.
     */
    static final class DeleteMusics extends DialogController {
        private final boolean directory;

        DeleteMusics(ArgumentBuilder data) {
            super(data);
            directory = data.getMusicSet() != null && data.getMusicSet().getId() == -16;
        }

        @Override
        public void attach(CommonDialog dialog) {
            Context context = dialog.getHostActivity();
            List<Music> musics = data.getMusicList();
            dialog.setTitle(R.string.dialog_delete_title);
            if (musics.isEmpty()) {
                dialog.setMessage(context.getString(R.string.dialog_delete_set_msg, data.getMusicSet().getName()));
            } else if (musics.size() == 1) {
                dialog.setMessage(context.getString(R.string.dialog_delete_music_msg, musics.get(0).getTitle()));
            } else {
                dialog.setMessage(context.getString(R.string.dialog_delete_musics_msg, musics.size()));
            }
            dialog.setButtonText(R.string.dialog_delete_title);
            dialog.setExtraVisible(!directory);
        }

        @Override
        public void confirm(CommonDialog dialog) {
            boolean deleteFiles = directory || dialog.getIconView().isSelected();
            List<Music> musics = data.getMusicList();
            MusicSet set = data.getMusicSet();
            dialog.dismiss();
            // The set editor drops the selected sets, whose songs all go.
            if (dialog.getHostActivity() instanceof ActivityMusicSetEdit) {
                ((ActivityMusicSetEdit) dialog.getHostActivity()).removeSelectedSets();
            }
            AsyncRunner.execute(() -> deleteMusics(musics.isEmpty()
                    ? MusicDataManager.getInstance().getMusicList(set) : musics, deleteFiles));
        }
    }

    /**
     * Mode 2: the given songs leave the given set (a playlist, the favourites, recently or most
     * played).
     */
    static final class RemoveFromSet extends DialogController {
        RemoveFromSet(ArgumentBuilder data) {
            super(data);
        }

        @Override
        public void attach(CommonDialog dialog) {
            Context context = dialog.getHostActivity();
            List<Music> musics = data.getMusicList();
            String setName = data.getMusicSet().getName();
            dialog.setTitle(R.string.dialog_remove_title);
            if (musics.size() == 1) {
                dialog.setMessage(context.getString(R.string.dialog_remove_music_msg, musics.get(0).getTitle(), setName));
            } else {
                dialog.setMessage(context.getString(R.string.dialog_remove_musics_msg, musics.size(), setName));
            }
            dialog.setButtonText(R.string.dialog_remove_title);
        }

        @Override
        public void confirm(CommonDialog dialog) {
            List<Music> musics = data.getMusicList();
            MusicSet set = data.getMusicSet();
            dialog.dismiss();
            AsyncRunner.execute(() -> removeFromSet(musics, set));
        }
    }

    /**
     * Mode 3 for a user playlist: the playlist goes, its songs stay in the library.
     */
    static final class DeletePlaylist extends DialogController {
        DeletePlaylist(ArgumentBuilder data) {
            super(data);
        }

        @Override
        public void attach(CommonDialog dialog) {
            dialog.setTitle(R.string.dialog_delete_title);
            dialog.setMessage(dialog.getHostActivity().getString(R.string.dialog_delete_playlist_msg,
                    data.getMusicSet().getName()));
            dialog.setButtonText(R.string.dialog_delete_title);
        }

        @Override
        public void confirm(CommonDialog dialog) {
            MusicSet set = data.getMusicSet();
            dialog.dismiss();
            AsyncRunner.execute(() -> {
                MusicDataManager.getInstance().deleteMusicSet(set);
                AudioController.getInstance().notifyPlayerUpdated();
            });
        }
    }

    /**
     * Mode 4: empties the play queue (-9) or takes every song out of a set.
     */
    static final class ClearList extends DialogController {
        ClearList(ArgumentBuilder data) {
            super(data);
        }

        @Override
        public void attach(CommonDialog dialog) {
            MusicSet set = data.getMusicSet();
            dialog.setTitle(R.string.dialog_clear_title);
            if (set.getId() == -9) {
                dialog.setMessage(R.string.dialog_clear_queue_msg);
            } else {
                dialog.setMessage(dialog.getHostActivity().getString(R.string.dialog_clear_msg, set.getName()));
            }
            dialog.setButtonText(R.string.dialog_clear_title);
        }

        @Override
        public void confirm(CommonDialog dialog) {
            MusicSet set = data.getMusicSet();
            dialog.dismiss();
            if (set.getId() == -9) {
                AudioController.getInstance().clearMusic();
                return;
            }
            AsyncRunner.execute(() -> removeFromSet(MusicDataManager.getInstance().getMusicList(set), set));
        }
    }

    /**
     * Mode 6: makes the song the phone's ringtone (RingtoneHelper asks for the write-settings
     * permission first when needed).
     */
    static final class SetRingtone extends DialogController {
        SetRingtone(ArgumentBuilder data) {
            super(data);
        }

        @Override
        public void attach(CommonDialog dialog) {
            dialog.setTitle(R.string.dialog_ringtone_title);
            dialog.setMessage(dialog.getHostActivity().getString(R.string.dialog_ringtone_msg,
                    data.getMusic().getTitle()));
            dialog.setButtonText(android.R.string.ok);
        }

        @Override
        public void confirm(CommonDialog dialog) {
            RingtoneHelper.requestRingtone(dialog.getHostActivity(), data.getMusic());
            dialog.dismiss();
        }
    }
}

/*
 * Shows a bottom-menu dialog of actions for a whole set of tracks, such as a playlist or folder.
 * Which entries appear depends on the set id and on whether home-screen shortcuts are supported.
 * Actions that need the tracks call loadTracksAsync, which loads them on a background runner and
 * delivers them on the main thread to a callback; an empty set shows a toast instead and never
 * calls the callback. Each menu click dismisses the dialog first, so track-based actions finish
 * after it has closed. The header shows the set's path plus an optional share or edit-tags icon.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseDialogFragment;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.util.ArrayList;
import java.util.List;

import app.music.HomeScreenHelper;
import app.music.MusicSetUtil;
import app.music.ShareHelper;

import media.adfree.music.mp3player.R;

import app.audio.AudioController;
import app.base.BaseMenuDialog;
import app.base.BaseMenuItems;
import app.binding.ArgumentBuilder;
import app.data.AsyncRunner;
import app.data.MusicDataManager;
import app.util.MainThreadExecutor;
import app.util.ResultCallback;
import app.util.ToastUtil;

public class PlaylistMenuDialog extends BaseMenuDialog {
    private MusicSet musicSet;

    /**
     * A null set leaves the dialog without arguments, so readArguments has nothing to restore.
     */
    public static PlaylistMenuDialog newInstance(MusicSet musicSet) {
        PlaylistMenuDialog dialog = new PlaylistMenuDialog();
        if (musicSet != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("set", musicSet);
            dialog.setArguments(bundle);
        }
        return dialog;
    }

    private void loadTracksAsync(final ResultCallback<ArrayList<Music>> callback) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                loadTracks(callback);
            }
        });
    }

    /**
     * Runs on the background thread. An empty result shows the "list is empty" toast and drops the
     * callback; a non-empty one is posted to the main thread.
     */
    private void loadTracks(final ResultCallback<ArrayList<Music>> callback) {
        final ArrayList<Music> musicsBySet = MusicDataManager.getInstance().getMusicList(this.musicSet);
        if (musicsBySet.isEmpty()) {
            ToastUtil.show(this.activity, R.string.list_is_empty);
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    deliverTracks(callback, musicsBySet);
                }
            });
        }
    }

    /**
     * The boolean returned by the callback is ignored.
     */
    private static void deliverTracks(ResultCallback<ArrayList<Music>> resultCallback, ArrayList<Music> musics) {
        resultCallback.onResult(musics);
    }

    private void onShareClick(View view) {
        dismiss();
        shareList();
    }

    private void onEditTagsClick(View view) {
        dismiss();
        ActivityEditTags.startWithMusicSet(this.activity, this.musicSet);
    }

    /**
     * Replaces the playing queue with the whole list through setMusicWithMode; this helper and the
     * three below always return true.
     */
    private static boolean playAllTracks(ArrayList<Music> musics) {
        AudioController.getInstance().setMusicWithMode(musics, 0, 5);
        return true;
    }

    private static boolean playTracksNext(ArrayList<Music> musics) {
        AudioController.getInstance().appendMusicsToNext(musics);
        return true;
    }

    private static boolean enqueueTracks(ArrayList<Music> musics) {
        AudioController.getInstance().appendMusics(musics);
        return true;
    }

    /**
     * Opens the playlist picker for a result with request code 0, passing the loaded tracks.
     */
    private boolean addTracksToPlaylist(ArrayList<Music> musics) {
        ActivityPlaylistSelect.startForResult(this.activity, musics, 0);
        return true;
    }

    private boolean shareTracks(ArrayList<Music> musics) {
        ShareHelper.shareMusics(this.activity, musics);
        return true;
    }

    /**
     * Sharing goes through the same async load, so an empty set shows the toast and shares
     * nothing.
     */
    private void shareList() {
        loadTracksAsync(new ResultCallback<ArrayList<Music>>() {
            @Override
            public boolean onResult(ArrayList<Music> musics) {
                return shareTracks(musics);
            }
        });
    }

    @Override
    protected void bindHeader(View view, TextView textView, ImageView imageView) {
        textView.setText(MusicSetUtil.getDisplayPath(this.musicSet));
        View.OnClickListener listener;
        // Id -6 gets a share icon only when home-screen shortcuts are supported. Other sets get
        // edit-tags only when isTagSet. In all other cases no icon or handler is set.
        if (this.musicSet.getId() != -6) {
            if (!MusicSetUtil.isTagSet(this.musicSet)) {
                return;
            }
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEditTagsClick(view);
                }
            };
            imageView.setImageResource(R.drawable.ic_menu_edit_tags);
        } else if (!HomeScreenHelper.isSupported(this.activity)) {
            return;
        } else {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onShareClick(view);
                }
            };
            imageView.setImageResource(R.drawable.ic_menu_share_2);
        }
        // Only reached once a listener has been chosen, and the icon and the title text share that
        // listener.
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(listener);
        textView.setOnClickListener(listener);
    }

    /**
     * Example: a set with id 5 gets play, play next, enqueue, rename, manage artwork, home screen
     * (or add to when unsupported), share and list delete. Id 1 gets play, play next, enqueue, add
     * to, home screen only when supported, and share. Ids 0 and -1 get only the first three
     * entries.
     */
    @Override
    protected List<BaseMenuItems.MenuItem2> getMenuItems() {
        ArrayList<BaseMenuItems.MenuItem2> items = new ArrayList<>();
        items.add(BaseMenuItems.MenuItem2.create(R.string.operation_play, R.drawable.ic_menu_play));
        items.add(BaseMenuItems.MenuItem2.create(R.string.play_next_2, R.drawable.ic_menu_next_play));
        items.add(BaseMenuItems.MenuItem2.create(R.string.operation_enqueue, R.drawable.ic_menu_enqueue));
        if (musicSet.getId() > 1) {
            items.add(BaseMenuItems.MenuItem2.create(R.string.list_rename, R.drawable.ic_menu_rename));
        }
        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -6 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8 || this.musicSet.getId() == -3 || this.musicSet.getId() == -2 || this.musicSet.getId() == -11 || this.musicSet.getId() == 1) {
            items.add(BaseMenuItems.MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
        }
        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -6 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8 || this.musicSet.getId() > 1) {
            items.add(BaseMenuItems.MenuItem2.create(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        }
        // When home-screen shortcuts are unsupported this slot falls back: id -6 gets share, ids
        // -5, -4 and -8 get rename, ids above 1 get add to, and the rest get nothing.
        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -3 || this.musicSet.getId() == -2 || this.musicSet.getId() == -11 || this.musicSet.getId() == -6 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8 || this.musicSet.getId() >= 1) {
            if (HomeScreenHelper.isSupported(this.activity)) {
                items.add(BaseMenuItems.MenuItem2.create(R.string.home_screen, R.drawable.ic_menu_home));
            } else if (this.musicSet.getId() == -6) {
                items.add(BaseMenuItems.MenuItem2.create(R.string.share, R.drawable.ic_menu_share));
            } else if (this.musicSet.getId() == -5 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8) {
                items.add(BaseMenuItems.MenuItem2.create(R.string.rename, R.drawable.ic_menu_rename));
            } else if (this.musicSet.getId() > 1) {
                items.add(BaseMenuItems.MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
            }
        }
        if (this.musicSet.getId() == -6) {
            items.add(BaseMenuItems.MenuItem2.create(R.string.dlg_hide_folder, R.drawable.ic_menu_hide_folder));
        }
        // Id -6 is left out here; it gets share only through the fallback above.
        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8 || this.musicSet.getId() == -3 || this.musicSet.getId() == -2 || this.musicSet.getId() == -11 || this.musicSet.getId() > 0) {
            items.add(BaseMenuItems.MenuItem2.create(R.string.share, R.drawable.ic_menu_share));
        }
        if (this.musicSet.getId() > 1) {
            items.add(BaseMenuItems.MenuItem2.create(R.string.list_delete, R.drawable.ic_menu_delete));
        }
        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -6 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8) {
            items.add(BaseMenuItems.MenuItem2.create(R.string.delete, R.drawable.ic_menu_delete));
        }
        return items;
    }

    /**
     * Play, play next, enqueue and add to all load the tracks first; artwork, home screen, hide
     * folder and the rename and delete entries act on the set itself.
     */
    @Override
    protected void onMenuItemClick(BaseMenuItems.MenuItem2 menuItem) {
        BaseDialogFragment dialog;
        dismiss();
        if (menuItem.getId() == R.string.operation_play) {
            loadTracksAsync(new ResultCallback<ArrayList<Music>>() {
                @Override
                public boolean onResult(ArrayList<Music> musics) {
                    return playAllTracks(musics);
                }
            });
        } else if (menuItem.getId() == R.string.play_next_2) {
            loadTracksAsync(new ResultCallback<ArrayList<Music>>() {
                @Override
                public boolean onResult(ArrayList<Music> musics) {
                    return playTracksNext(musics);
                }
            });
        } else if (menuItem.getId() == R.string.operation_enqueue) {
            loadTracksAsync(new ResultCallback<ArrayList<Music>>() {
                @Override
                public boolean onResult(ArrayList<Music> musics) {
                    return enqueueTracks(musics);
                }
            });
        } else if (menuItem.getId() == R.string.add_to) {
            loadTracksAsync(new ResultCallback<ArrayList<Music>>() {
                @Override
                public boolean onResult(ArrayList<Music> musics) {
                    return addTracksToPlaylist(musics);
                }
            });
        } else if (menuItem.getId() == R.string.dlg_manage_artwork) {
            ArtworkDialog.newInstance(ArtworkRequest.forMusicSet(this.musicSet)).show(getHostFragmentManager(), null);
        } else if (menuItem.getId() == R.string.dlg_hide_folder) {
            // Runs off the main thread; the folder is marked hidden first, and then its tracks are
            // removed from playback by the set's name.
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    MusicDataManager.getInstance().setHidden(musicSet, true);
                    AudioController.getInstance().removeMusicInFolder(musicSet.getName());

                }
            });
        } else if (menuItem.getId() == R.string.home_screen) {
            HomeScreenHelper.addToHomeScreen(this.activity, this.musicSet);
        } else if (menuItem.getId() == R.string.share) {
            shareList();
        } else {
            // Ids other than the two delete entries return here, after opening the rename dialog
            // with target 1 for either rename entry; both delete entries fall through to the
            // confirmation below.
            if (menuItem.getId() != R.string.list_delete && menuItem.getId() != R.string.delete) {
                if (menuItem.getId() == R.string.list_rename || menuItem.getId() == R.string.rename) {
                    dialog = NewPlaylistDialog.newInstance(this.musicSet, 1);
                    dialog.show(getHostFragmentManager(), null);
                }
                return;
            }
            dialog = CommonDialog.newInstanceWithData(3, new ArgumentBuilder().withMusicSet(this.musicSet));
            dialog.show(getHostFragmentManager(), null);
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        // Restores the set from the "set" key written by newInstance.
        this.musicSet = bundle.getParcelable("set");
    }
}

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

/**
 * Menu for a whole music set. Nearly every entry depends on the set id.
 */
public class PlaylistMenuDialog extends BaseMenuDialog {
    private MusicSet musicSet;

    /**
     * A null set leaves the arguments unset.
     */
    public static PlaylistMenuDialog newInstance(MusicSet musicSet) {
        PlaylistMenuDialog newInstance = new PlaylistMenuDialog();
        if (musicSet != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("set", musicSet);
            newInstance.setArguments(bundle);
        }
        return newInstance;
    }

    /**
     * Tracks are loaded on AsyncRunner and delivered to the callback on the main thread.
     */
    private void loadTracksAsync(final ResultCallback<ArrayList<Music>> callback) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                loadTracks(callback);
            }
        });
    }

    private void loadTracks(final ResultCallback<ArrayList<Music>> callback) {
        final ArrayList<Music> musicsBySet = MusicDataManager.getInstance().getMusicList(this.musicSet);
        // For an empty set only a toast is shown, and the callback is never called.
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
     * Static, so the posted runnable holds only the callback and the list.
     */
    private static void deliverTracks(ResultCallback<ArrayList<Music>> resultCallback, ArrayList<Music> arrayList) {
        resultCallback.onResult(arrayList);
    }

    private void onShareClick(View view) {
        dismiss();
        shareList();
    }

    private void onEditTagsClick(View view) {
        dismiss();
        ActivityEditTags.startWithMusicSet(this.activity, this.musicSet);
    }

    private static boolean playAllTracks(ArrayList<Music> arrayList) {
        AudioController.getInstance().setMusicWithMode(arrayList, 0, 5);
        return true;
    }

    private static boolean playTracksNext(ArrayList<Music> arrayList) {
        AudioController.getInstance().appendMusicsToNext(arrayList);
        return true;
    }

    private static boolean enqueueTracks(ArrayList<Music> arrayList) {
        AudioController.getInstance().appendMusics(arrayList);
        return true;
    }

    private boolean addTracksToPlaylist(ArrayList<Music> arrayList) {
        ActivityPlaylistSelect.startForResult(this.activity, arrayList, 0);
        return true;
    }

    private boolean shareTracks(ArrayList<Music> arrayList) {
        ShareHelper.shareMusics(this.activity, arrayList);
        return true;
    }

    /**
     * Loads asynchronously, so sharing happens after the dialog has been dismissed.
     */
    private void shareList() {
        loadTracksAsync(new ResultCallback<ArrayList<Music>>() {
            @Override
            public boolean onResult(ArrayList<Music> arrayList) {
                return shareTracks(arrayList);
            }
        });
    }

    @Override
    protected void bindHeader(View view, TextView textView, ImageView imageView) {
        textView.setText(MusicSetUtil.getDisplayPath(this.musicSet));
        View.OnClickListener obj;
        // Id -6 gets a share icon only when home-screen shortcuts are supported. Other sets get
        // edit-tags only when folder-like. In all other cases no icon or handler is set.
        if (this.musicSet.getId() != -6) {
            if (!MusicSetUtil.isFolderLikeSet(this.musicSet)) {
                return;
            }
            obj = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onEditTagsClick(view);
                }
            };
            imageView.setImageResource(R.drawable.ic_menu_edit_tags);
        } else if (!HomeScreenHelper.isSupported(this.activity)) {
            return;
        } else {
            obj = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onShareClick(view);
                }
            };
            imageView.setImageResource(R.drawable.ic_menu_share_2);
        }
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(obj);
        textView.setOnClickListener(obj);
    }

    @Override
    protected List<BaseMenuItems.MenuItem2> getMenuItems() {
        ArrayList<BaseMenuItems.MenuItem2> arrayList = new ArrayList<>();
        arrayList.add(BaseMenuItems.MenuItem2.create(R.string.operation_play, R.drawable.ic_menu_play));
        arrayList.add(BaseMenuItems.MenuItem2.create(R.string.play_next_2, R.drawable.ic_menu_next_play));
        arrayList.add(BaseMenuItems.MenuItem2.create(R.string.operation_enqueue, R.drawable.ic_menu_enqueue));
        // Rename is offered for ids above 1, so id 1 is excluded.
        if (musicSet.getId() > 1) {
            arrayList.add(BaseMenuItems.MenuItem2.create(R.string.list_rename, R.drawable.ic_menu_rename));
        }
        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -6 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8 || this.musicSet.getId() == -3 || this.musicSet.getId() == -2 || this.musicSet.getId() == -11 || this.musicSet.getId() == 1) {
            arrayList.add(BaseMenuItems.MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
        }
        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -6 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8 || this.musicSet.getId() > 1) {
            arrayList.add(BaseMenuItems.MenuItem2.create(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        }
        // When shortcuts are unsupported, this slot falls back: -6 gets share, -5/-4/-8 get
        // rename, and ids above 1 get "add to". For example, id 5 shows play, next, enqueue,
        // rename, artwork, add to, share and list delete.
        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -3 || this.musicSet.getId() == -2 || this.musicSet.getId() == -11 || this.musicSet.getId() == -6 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8 || this.musicSet.getId() >= 1) {
            if (HomeScreenHelper.isSupported(this.activity)) {
                arrayList.add(BaseMenuItems.MenuItem2.create(R.string.home_screen, R.drawable.ic_menu_home));
            } else if (this.musicSet.getId() == -6) {
                arrayList.add(BaseMenuItems.MenuItem2.create(R.string.share, R.drawable.ic_menu_share));
            } else if (this.musicSet.getId() == -5 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8) {
                arrayList.add(BaseMenuItems.MenuItem2.create(R.string.rename, R.drawable.ic_menu_rename));
            } else if (this.musicSet.getId() > 1) {
                arrayList.add(BaseMenuItems.MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
            }
        }
        // Hiding applies only to id -6.
        if (this.musicSet.getId() == -6) {
            arrayList.add(BaseMenuItems.MenuItem2.create(R.string.dlg_hide_folder, R.drawable.ic_menu_hide_folder));
        }
        // Id -6 is excluded here because its share entry comes from the fallback above.
        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8 || this.musicSet.getId() == -3 || this.musicSet.getId() == -2 || this.musicSet.getId() == -11 || this.musicSet.getId() > 0) {
            arrayList.add(BaseMenuItems.MenuItem2.create(R.string.share, R.drawable.ic_menu_share));
        }
        if (this.musicSet.getId() > 1) {
            arrayList.add(BaseMenuItems.MenuItem2.create(R.string.list_delete, R.drawable.ic_menu_delete));
        }
        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -6 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8) {
            arrayList.add(BaseMenuItems.MenuItem2.create(R.string.delete, R.drawable.ic_menu_delete));
        }
        return arrayList;
    }

    @Override
    protected void onMenuItemClick(BaseMenuItems.MenuItem2 menuItem) {
        BaseDialogFragment newInstance;
        // Dismissed first. Async loads then run against this.activity after the dialog closes.
        dismiss();
        if (menuItem.getId() == R.string.operation_play) {
            loadTracksAsync(new ResultCallback<ArrayList<Music>>() {
                @Override
                public boolean onResult(ArrayList<Music> arrayList) {
                    return playAllTracks(arrayList);
                }
            });
        } else if (menuItem.getId() == R.string.play_next_2) {
            loadTracksAsync(new ResultCallback<ArrayList<Music>>() {
                @Override
                public boolean onResult(ArrayList<Music> arrayList) {
                    return playTracksNext(arrayList);
                }
            });
        } else if (menuItem.getId() == R.string.operation_enqueue) {
            loadTracksAsync(new ResultCallback<ArrayList<Music>>() {
                @Override
                public boolean onResult(ArrayList<Music> arrayList) {
                    return enqueueTracks(arrayList);
                }
            });
        } else if (menuItem.getId() == R.string.add_to) {
            loadTracksAsync(new ResultCallback<ArrayList<Music>>() {
                @Override
                public boolean onResult(ArrayList<Music> arrayList) {
                    return addTracksToPlaylist(arrayList);
                }
            });
        } else if (menuItem.getId() == R.string.dlg_manage_artwork) {
            ArtworkDialog.newInstance(ArtworkRequest.forMusicSet(this.musicSet)).show(getHostFragmentManager(), null);
        } else if (menuItem.getId() == R.string.dlg_hide_folder) {
            // Runs off the main thread. The set is hidden first, then its tracks are dropped from
            // playback by folder name.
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
            // List delete and delete both open CommonDialog type 3. Unknown ids fall through and
            // do nothing.
            if (menuItem.getId() != R.string.list_delete && menuItem.getId() != R.string.delete) {
                if (menuItem.getId() == R.string.list_rename || menuItem.getId() == R.string.rename) {
                    // Both rename labels open NewPlaylistDialog with target 1, which keeps the set
                    // itself.
                    newInstance = NewPlaylistDialog.newInstance(this.musicSet, 1);
                    newInstance.show(getHostFragmentManager(), null);
                }
                return;
            }
            newInstance = CommonDialog.newInstanceWithData(3, new ArgumentBuilder().withMusicSet(this.musicSet));
            newInstance.show(getHostFragmentManager(), null);
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        this.musicSet = bundle.getParcelable("set");
    }
}

/*
 * Action menu for a single MusicSet. buildItems decides from the set's id which actions to offer,
 * and onItemSelected carries them out. Actions that need the set's tracks are wrapped in a
 * Runnable: it loads the list through MusicDataManager on AsyncRunner, then posts the UI step back
 * through MainThreadExecutor. Other actions open an activity, a dialog or a nested sort popup at
 * once. The menu is always dismissed first, and a nested popup reuses the same anchor.
 */
package app.popup;

import android.text.TextUtils;

import app.base.BaseDialog;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.util.ArrayList;
import java.util.List;

import app.music.HomeScreenHelper;
import app.music.ShareHelper;

import app.dialog.NewPlaylistDialog;

import media.adfree.music.mp3player.R;

import app.audio.AudioController;

import app.util.MainThreadExecutor;
import app.util.ToastUtil;
import app.util.AppStateUtils;
import app.widget.PopupItem;
import app.widget.PopupMenuHelper;
import app.data.AsyncRunner;
import app.data.MusicDataManager;
import app.dialog.ArtworkDialog;
import app.dialog.CommonDialog;
import app.binding.ArgumentBuilder;

public class MusicSetMenuPopup extends PopupMenuHelper<BaseActivity> {

    /**
     * The set every action and every visibility rule works on.
     */
    private MusicSet musicSet;

    public MusicSetMenuPopup(BaseActivity activity, MusicSet musicSet) {
        super(activity, false);
        this.musicSet = musicSet;
        // init runs only after musicSet is assigned, so anything it triggers already sees the set.
        init();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        BaseDialog dlg;
        // Holds work that must load tracks off the main thread. It stays null for actions that
        // happen immediately, and at most one case assigns it per tap.
        Runnable action = null;
        switch (item.getId()) {
            case R.string.add_songs:
                ActivityMusicSelect.start(activity, musicSet);
                break;
            case R.string.add_to_home_screen:
                HomeScreenHelper.addToHomeScreen(activity, musicSet);
                break;
            case R.string.add_to_list:
                // A repeated tap within the click interval does nothing, and no message is shown.
                if (!AppStateUtils.isClickAllowed()) return;
                action = new Runnable() {
                    public void run() {
                        // Runs on the AsyncRunner thread; only the final UI step is posted back.
                        // With an empty set, size 0 shows the empty-list toast and the playlist
                        // picker is not opened.
                        final ArrayList<Music> musics = MusicDataManager.getInstance().getMusicList(musicSet);
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            public void run() {
                                if (musics.size() == 0) {
                                    ToastUtil.show(activity, R.string.list_is_empty);
                                } else {
                                    // Opens the playlist picker for a result, with request code 0.
                                    ActivityPlaylistSelect.startForResult(activity, musics, 0);
                                }
                            }
                        });
                    }
                };
                break;
            case R.string.add_to_queue:
                action = new Runnable() {
                    public void run() {
                        final ArrayList<Music> musics = MusicDataManager.getInstance().getMusicList(musicSet);
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            public void run() {
                                if (musics.size() == 0) {
                                    ToastUtil.show(activity, R.string.list_is_empty);
                                } else {
                                    // appendMusics shows the count itself.
                                    AudioController.getInstance().appendMusics(musics);
                                }
                            }
                        });
                    }
                };
                break;
            case R.string.clear:
                // Decides from the count stored on the set, without loading tracks, so a count of
                // 0 skips the confirm dialog.
                if (musicSet.getMusicCount() == 0) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    return;
                }
                // The confirm dialog gets the set through ArgumentBuilder and is shown on the
                // activity's fragment manager with no tag.
                dlg = CommonDialog.newInstanceWithData(4, new ArgumentBuilder().withMusicSet(musicSet));
                dlg.show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.dlg_manage_artwork:
                dlg = ArtworkDialog.newInstance(ArtworkRequest.forMusicSet(musicSet));
                dlg.show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.play_next:
                action = new Runnable() {
                    public void run() {
                        final ArrayList<Music> musics = MusicDataManager.getInstance().getMusicList(musicSet);
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            public void run() {
                                // Unlike the queue and playlist paths, there is no empty check
                                // here; the loaded list is passed on as it is.
                                AudioController.getInstance().appendMusicsToNext(musics);
                            }
                        });
                    }
                };
                break;
            case R.string.rename:
                dlg = NewPlaylistDialog.newInstance(musicSet, 1);
                dlg.show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.select:
                if (musicSet == null) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    return;
                }
                ActivityEdit.start(activity, musicSet, null);
                break;
            case R.string.shuffle_all:
                action = new Runnable() {
                    public void run() {
                        final ArrayList<Music> musics = MusicDataManager.getInstance().getMusicList(musicSet);
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            public void run() {
                                // Gives the controller both the set and the tracks just loaded for
                                // it.
                                AudioController.getInstance().setMusicSetOrList(musicSet, musics);
                            }
                        });
                    }
                };
                break;
            case R.string.sort_by:
                // The nested sort popup opens on the same anchor this menu used.
                new MusicSetSortPopup(activity, musicSet).show(anchor);
                break;
        }
        // Reached only by cases that break. The early returns (a repeated tap, an empty clear, a
        // null set on select) also skip starting an action.
        if (action != null) AsyncRunner.execute(action);
    }

    @Override
    protected List<PopupItem> buildItems() {
        // Worked through the checks below: id 3 gets play next, add songs, sort, rename, queue and
        // playlist. Id 1 gets the same but no rename, because rename needs more than 1. Id -1 gets
        // none of play next, queue, playlist or home screen.
        boolean isRealSet = musicSet.getId() != -1;
        List<PopupItem> list = new ArrayList<>();
        list.add(PopupItem.create(R.string.select));
        list.add(PopupItem.create(R.string.shuffle_all));
        if (isRealSet) list.add(PopupItem.create(R.string.play_next));
        if (musicSet.getId() >= 1) list.add(PopupItem.create(R.string.add_songs));
        if (musicSet.getId() != -2 && musicSet.getId() != -11)
            list.add(PopupItem.createSubmenu(R.string.sort_by));
        if (musicSet.getId() == -5
                || musicSet.getId() == -4
                || musicSet.getId() == -8
                || musicSet.getId() > 1) {
            list.add(PopupItem.create(R.string.rename));
        }
        if (musicSet.getId() == -5
                || musicSet.getId() == -4
                || musicSet.getId() == -8
                || musicSet.getId() == -6)
            list.add(PopupItem.create(R.string.dlg_manage_artwork));
        if (musicSet.getId() != -1) list.add(PopupItem.create(R.string.add_to_queue));
        if (musicSet.getId() != -1) list.add(PopupItem.create(R.string.add_to_list));
        if (isRealSet && HomeScreenHelper.isSupported(activity)) {
            list.add(PopupItem.create(R.string.add_to_home_screen));
        }
        // The clear row appears only when ShareHelper returns a non-empty label, which becomes the
        // row's subtitle. TextUtils.isEmpty treats null as empty.
        String clear = ShareHelper.getClearLabel(activity, musicSet);
        if (!TextUtils.isEmpty(clear)) list.add(PopupItem.create(R.string.clear).setSubtitle(clear));
        return list;
    }
}

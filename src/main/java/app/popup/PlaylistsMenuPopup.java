/*
 * Top-level playlist menu with six fixed rows. onItemSelected dismisses the menu, then sorts each
 * choice into one of three kinds: a Runnable run on AsyncRunner, a dialog shown after the switch,
 * or an activity or nested sort popup started directly. Backup and empty-list cleanup run as
 * background work and report through toasts.
 */
package app.popup;

import app.base.BaseDialog;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.dialog.NewPlaylistDialog;
import app.dialog.PlaylistRecoveryDialog;

import media.adfree.music.mp3player.R;

import app.audio.AudioController;

import app.util.ToastUtil;
import app.widget.PopupItem;
import app.widget.PopupMenuHelper;
import app.backup.BackupManager;
import app.data.AsyncRunner;
import app.data.MusicDataManager;

public class PlaylistsMenuPopup extends PopupMenuHelper<BaseActivity> {
    private List<MusicSet> musicSets;

    public PlaylistsMenuPopup(BaseActivity context, List<MusicSet> musicSets) {
        super(context, true);
        this.musicSets = musicSets;
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        // Both start null, and the switch sets at most one of them. The dialog is shown first,
        // then any action is started.
        BaseDialog dialog = null;
        Runnable action = null;
        switch (item.getId()) {
            case R.string.list_backup:
                action = new Runnable() {
                    public void run() {
                        boolean success = false;
                        // While BackupManager reports busy, no backup is tried and success stays
                        // false, so the failure toast appears.
                        if (!BackupManager.isBusy()) {
                            success = BackupManager.backup(activity.getApplicationContext());
                        }
                        ToastUtil.show(activity, success ? R.string.list_backup_succeed : R.string.list_backup_failed);
                    }
                };
                break;
            case R.string.list_delete_empty:
                action = new Runnable() {
                    public void run() {
                        boolean succeed = false;
                        // Deletes every set with id greater than 1 and no tracks; sets with id 1
                        // or below are kept even when empty. succeed becomes true once at least
                        // one set is deleted.
                        for (MusicSet set : MusicDataManager.getInstance().getMusicSets(false)) {
                            if (set.getId() > 1 && set.getMusicCount() == 0) {
                                succeed = true;
                                MusicDataManager.getInstance().deleteMusicSet(set);
                            }
                        }
                        if (succeed) {
                            ToastUtil.show(activity, R.string.delete_success);
                            // The controller is notified only when something was actually deleted.
                            AudioController.getInstance().notifyPlayerUpdated();
                        } else {
                            ToastUtil.show(activity, R.string.list_delete_empty_failed);
                        }
                    }
                };
                break;
            case R.string.list_recovery:
                dialog = PlaylistRecoveryDialog.newInstance();
                break;
            case R.string.new_list:
                dialog = NewPlaylistDialog.newTargetInstance(0);
                break;
            case R.string.select:
                ActivityPlaylistEdit.start(activity, musicSets);
                break;
            case R.string.sort_by:
                // Opens MusicSetsSortPopup on the anchor this menu used.
                new MusicSetsSortPopup(activity).show(anchor);
                break;
        }
        if (dialog != null) dialog.show(activity.getSupportFragmentManager(), null);
        if (action != null) AsyncRunner.execute(action);
    }

    @Override
    protected List<PopupItem> buildItems() {
        List<PopupItem> list = new ArrayList<>();
        list.add(PopupItem.create(R.string.select));
        list.add(PopupItem.createSubmenu(R.string.sort_by));
        list.add(PopupItem.create(R.string.new_list));
        list.add(PopupItem.create(R.string.list_backup));
        list.add(PopupItem.create(R.string.list_recovery));
        list.add(PopupItem.create(R.string.list_delete_empty));
        return list;
    }
}

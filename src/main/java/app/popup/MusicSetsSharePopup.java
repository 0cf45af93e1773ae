/*
 * Action menu for a selection of sets, placed above the anchor. buildItems offers rename only when
 * exactly one set is selected, and always offers share. Sharing collects the tracks of all
 * selected sets on a ThreadPool thread and posts the share call back through MainThreadExecutor.
 */
package app.popup;

import android.view.Gravity;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.music.ShareHelper;

import app.dialog.NewPlaylistDialog;

import media.adfree.music.mp3player.R;

import app.audio.MusicFormat;

import app.util.MainThreadExecutor;
import app.util.ToastUtil;
import app.util.DensityUtil;
import app.util.ColorUtil;
import app.thread.ThreadPool;
import app.widget.PopupItem;
import app.widget.PopupMenuHelper;

public class MusicSetsSharePopup extends PopupMenuHelper<BaseActivity> {
    private List<MusicSet> musicSets;

    public MusicSetsSharePopup(BaseActivity activity, List<MusicSet> musicSets) {
        super(activity, false);
        this.musicSets = musicSets;
        init();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.rename: {
                // Renames only the first set; the empty check guards the get(0).
                if (!musicSets.isEmpty()) {
                    NewPlaylistDialog.newInstance(musicSets.get(0), 1).show(activity.getSupportFragmentManager(), null);
                }
                break;
            }
            case R.string.share: {
                // MusicFormat.collectMusics runs on the pool thread, not the main thread.
                ThreadPool.getExecutor().execute(new Runnable() {
                    public void run() {
                        final List<Music> musics = MusicFormat.collectMusics(musicSets, true);
                        // With no tracks collected, this shows the empty-selection toast from the
                        // pool thread and returns without posting a share.
                        if (musics.isEmpty()) {
                            ToastUtil.show(activity, R.string.select_musics_empty);
                            return;
                        }
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            public void run() {
                                // Several tracks go through batch share; exactly one goes through
                                // single share.
                                if (musics.size() > 1) {
                                    ShareHelper.shareMusics(activity, musics);
                                } else {
                                    ShareHelper.shareMusic(activity, musics.get(0));
                                }
                            }
                        });
                    }
                });
                break;
            }
        }
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        return (ColorUtil.isRtl(activity) ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
    }

    @Override
    protected int[] getLocation(View anchor) {
        // Lifts the popup by one row's height per menu row plus 10px. At density 2, one set gives
        // 96 * 2 + 10 = 202px and several sets give 96 + 10 = 106px.
        int offset = DensityUtil.dpToPx(activity, 48f) * (musicSets.size() == 1 ? 2 : 1) + 10;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        location[0] = 0;
        location[1] -= offset;
        return location;
    }

    @Override
    protected List<PopupItem> buildItems() {
        ArrayList<PopupItem> menuItems = new ArrayList<>();
        if (musicSets.size() == 1) {
            menuItems.add(PopupItem.create(R.string.rename));
        }
        menuItems.add(PopupItem.create(R.string.share));
        return menuItems;
    }
}

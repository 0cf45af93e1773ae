/*
 * Two-row action menu for tracks chosen inside one set, placed above the anchor. buildItems picks
 * delete or remove-from-list from the set's id and always adds share. onItemSelected turns the
 * first row into a CommonDialog and shares the tracks directly.
 */
package app.popup;

import android.view.Gravity;
import android.view.View;

import app.base.BaseDialog;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.dialog.CommonDialog;
import app.music.ShareHelper;
import app.widget.PopupItem;
import app.widget.PopupMenuHelper;
import app.binding.ArgumentBuilder;
import app.util.ColorUtil;
import app.util.DensityUtil;

import media.adfree.music.mp3player.R;

public class MusicSetMorePopup extends PopupMenuHelper<BaseActivity> {

    /**
     * The set the tracks come from, passed to the remove dialog and used to pick the first row.
     */
    private MusicSet musicSet;
    /**
     * The tracks every action applies to.
     */
    private ArrayList<Music> musics;

    public MusicSetMorePopup(BaseActivity activity, MusicSet musicSet, ArrayList<Music> musics) {
        super(activity, false);
        this.musicSet = musicSet;
        this.musics = musics;
        init();
    }

    @Override
    protected void onItemSelected(PopupItem item) {
        dismiss();
        BaseDialog dlg;
        switch (item.getId()) {
            case R.string.delete:
                dlg = CommonDialog.newInstanceWithData(1, new ArgumentBuilder().musics(musics));
                break;
            case R.string.remove_from_list:
                dlg = CommonDialog.newInstanceWithData(2, new ArgumentBuilder().musics(musics).withMusicSet(musicSet));
                break;
            case R.string.share:
                // More than one track takes the batch share path; a single track is shared by
                // itself through its first element.
                if (musics.size() > 1) {
                    ShareHelper.shareMusics(activity, musics);
                } else {
                    ShareHelper.shareMusic(activity, musics.get(0));
                }
                // The returns skip the dialog show below, which is reached only by the two dialog
                // cases that assign dlg.
                return;
            default:
                return;
        }
        dlg.show(activity.getSupportFragmentManager(), null);
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        // Pins the popup to the top and to the right edge, or to the left edge in right-to-left
        // layouts.
        return (ColorUtil.isRtl(activity) ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
    }

    @Override
    protected int[] getLocation(View anchor) {
        // Lifts the popup by two 48dp rows plus 10px. At density 2 that is 96 * 2 + 10 = 202px
        // above the anchor. x is set to 0 so that gravity alone controls the side.
        int offset = DensityUtil.dpToPx(activity, 48f) * 2 + 10;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        location[0] = 0;
        location[1] -= offset;
        return location;
    }

    @Override
    protected List<PopupItem> buildItems() {
        ArrayList<PopupItem> menuItems = new ArrayList<>();
        // For example, id -5 gives delete, while id 3, -2 or -11 gives remove-from-list.
        boolean delete = musicSet.getId() != -11 && musicSet.getId() != -2 && musicSet.getId() <= 0;
        menuItems.add(PopupItem.create(delete ? R.string.delete : R.string.remove_from_list));
        menuItems.add(PopupItem.create(R.string.share));
        return menuItems;
    }
}

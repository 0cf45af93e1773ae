/*
 * Builds the action menu for one song from the arguments, with a header showing its title that
 * opens ArtistMenuDialog. The item list depends on the song: add is offered only when the duration
 * is positive and the state is 1, and ringtone only when the duration is positive. Each tap first
 * dismisses the menu. It then either acts directly through AudioController, ShareHelper or
 * ActivityPlaylistSelect, or opens a CommonDialog with the song as payload: mode 1 for delete,
 * mode 6 for ringtone.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.base.BaseMenuDialog;
import app.base.BaseMenuItems;
import app.binding.ArgumentBuilder;
import app.music.ShareHelper;

import media.adfree.music.mp3player.R;

/**
 * Menu dialog with actions for a single song (play, add to playlist,
 * remove from queue, ringtone, share, delete).
 */
public class SongMenuDialog extends BaseMenuDialog {
    private Music music;

    /**
     * The song travels in the arguments under "music", which readArguments reads back.
     */
    public static SongMenuDialog newInstance(Music music) {
        SongMenuDialog dialog = new SongMenuDialog();
        Bundle args = new Bundle();
        args.putParcelable("music", music);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void bindHeader(View header, TextView title, ImageView headerIcon) {
        title.setText(music.getTitle());
        headerIcon.setImageResource(R.drawable.ic_menu_song_detail);
        headerIcon.setVisibility(View.VISIBLE);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A header tap replaces this menu with ArtistMenuDialog for the same song.
                ArtistMenuDialog.newInstance(music).show(getHostFragmentManager(), null);
            }
        });
    }

    @Override
    protected List<BaseMenuItems.MenuItem2> getMenuItems() {
        // For example, a song with duration 0 gets neither add nor ringtone. A positive duration
        // with a state other than 1 keeps ringtone but not add.
        boolean disableAdd = music.getDuration() <= 0 || music.getState() != 1;
        List<BaseMenuItems.MenuItem2> items = new ArrayList<>();
        items.add(BaseMenuItems.MenuItem2.create(R.string.operation_play, R.drawable.ic_menu_play));
        if (!disableAdd) {
            items.add(BaseMenuItems.MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
        }
        items.add(BaseMenuItems.MenuItem2.create(R.string.remove_from_queue, R.drawable.ic_menu_remove));
        if (music.getDuration() > 0) {
            items.add(BaseMenuItems.MenuItem2.create(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
        }
        items.add(BaseMenuItems.MenuItem2.create(R.string.share, R.drawable.ic_menu_share));
        items.add(BaseMenuItems.MenuItem2.create(R.string.delete, R.drawable.ic_menu_delete));
        return items;
    }

    @Override
    protected void onMenuItemClick(BaseMenuItems.MenuItem2 item) {
        dismiss();
        int mode;
        ArgumentBuilder builder;
        // Items are identified by their title string resource, so these cases must use the same
        // R.string ids as getMenuItems.
        switch (item.getId()) {
            case R.string.add_to:
                ActivityPlaylistSelect.start(activity, music);
                return;
            case R.string.delete:
                mode = 1;
                builder = new ArgumentBuilder();
                break;
            case R.string.dlg_ringtone_2:
                mode = 6;
                builder = new ArgumentBuilder();
                break;
            case R.string.operation_play:
                AudioController.getInstance().setMusicAtMusic(null, music, 5);
                return;
            case R.string.remove_from_queue:
                AudioController.getInstance().removeMusic(music);
                return;
            case R.string.share:
                ShareHelper.shareMusic(activity, music);
                return;
            default:
                return;
        }
        // Only delete and ringtone reach here. Both use the CommonDialog path and differ only in
        // mode.
        CommonDialog.newInstanceWithData(mode, builder.withMusic(music)).show(getHostFragmentManager(), null);
    }

    @Override
    public void readArguments(Bundle args) {
        // bindHeader and getMenuItems rely on music being set here.
        music = args.getParcelable("music");
    }
}

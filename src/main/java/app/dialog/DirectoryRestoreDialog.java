/*
 * Shows one track's file name with a message chosen by its state, and offers restore, delete and
 * close. Delete is offered only when the state is not 1. Restore runs on the ThreadPool executor:
 * it either resets the track's state or unhides its parent folder, then notifies the player.
 * Delete hands off to a CommonDialog in mode 1 with the track and a directory set as payload. A
 * single flag makes sure only the first restore or delete tap acts.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;

import media.adfree.music.mp3player.R;

import app.audio.AudioController;
import app.base.BaseDialog;
import app.binding.ArgumentBuilder;
import app.data.MusicDataManager;
import app.music.MusicSetUtil;
import app.theme.Theme;
import app.thread.ThreadPool;
import app.util.DensityUtil;
import util.DrawableUtils;
import app.util.FileUtils;
import util.ViewUtils;

/**
 * Dialog that lets the user restore an item back into the library or,
 * where that is offered, delete it.
 */
public class DirectoryRestoreDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Read from the arguments in onCreateView and used by both actions.
     */
    private Music music;
    /**
     * Set by the first restore or delete tap, so later taps before the dialog closes do nothing.
     * Close is not guarded by it.
     */
    private boolean actionHandled;

    public static DirectoryRestoreDialog newInstance(Music music) {
        DirectoryRestoreDialog dialog = new DirectoryRestoreDialog();
        Bundle args = new Bundle();
        args.putParcelable("Music", music);
        dialog.setArguments(args);
        return dialog;
    }

    private void showDeleteConfirm() {
        // Mode 1, the track and a directory set from MusicSetUtil are passed through
        // CommonDialog's cached payload.
        CommonDialog.newInstanceWithData(
                1,
                new ArgumentBuilder()
                        .withMusic(music)
                        .withMusicSet(MusicSetUtil.createDirectorySet(activity))
        ).show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Restores on a background thread: resets the track's state, or when the
     * state is already 1 updates the set of its parent folder.
     */
    private void restoreDirectory() {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The same state test as in onCreateView. Any state other than 1 is set to 1 with
                // its time cleared to 0. State 1 unhides the set for the track's parent folder
                // instead.
                if (music.getState() != 1) {
                    music.setState(1);
                    music.setStateTime(0L);
                    MusicDataManager.getInstance().updateMusicState(music, false);
                } else {
                    MusicSet set = new MusicSet(-14);
                    set.setPath(FileUtils.getParentDirectory(music.getPath()));
                    MusicDataManager.getInstance().setHidden(set, false);
                }
                // Runs after either branch, on the background thread.
                AudioController.getInstance().notifyPlayerUpdated();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_directory_delete) {
            if (actionHandled) return;
            actionHandled = true;
            // Dismisses before starting the follow-up action. Both actions do this, after setting
            // the guard flag.
            dismiss();
            showDeleteConfirm();
        } else if (v.getId() == R.id.dialog_directory_restore) {
            if (actionHandled) return;
            actionHandled = true;
            dismiss();
            restoreDirectory();
        } else if (v.getId() == R.id.dialog_close) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Precondition: the arguments hold a Music under "Music", as newInstance sets.
        music = args.getParcelable("Music");
        View root = inflater.inflate(R.layout.dialog_directory_restore, null);
        TextView title = root.findViewById(R.id.dialog_title);
        // The title shows only the last path segment. For example, /a/b/song.mp3 shows as
        // song.mp3.
        title.setText(new File(music.getPath()).getName());
        TextView message = root.findViewById(R.id.dialog_message);

        // The state decides the message and whether delete is offered. State 1 hides the delete
        // button, so that button gets no listener.
        if (music.getState() != 1) {
            message.setText(R.string.directory_delete_tip);
            root.findViewById(R.id.dialog_directory_delete).setOnClickListener(this);
        } else {
            message.setText(R.string.directory_hidden_tip);
            root.findViewById(R.id.dialog_directory_delete).setVisibility(View.GONE);
        }

        root.findViewById(R.id.dialog_directory_restore).setOnClickListener(this);
        root.findViewById(R.id.dialog_close).setOnClickListener(this);
        return root;
    }

    /**
     * Whether applying the theme to this view has been handled.
     *
     * @return true for skin tags we know how to render; otherwise the parent's result
     */
    @Override
    public boolean applyTheme(Theme themeModel, Object tag, View view) {

        if ("directoryButton".equals(tag)) {
            // The outline is built from the theme colour, a fixed translucent white stroke colour
            // and a 48 dp radius converted to pixels.
            int strokeColor = 0x22FFFFFF;
            int radius = DensityUtil.dpToPx(view.getContext(), 48.0f);
            ViewUtils.setBackground(view, DrawableUtils.createOutlinedDrawable(
                    themeModel.getColor(), strokeColor, radius));
            return true;
        } else if ("dialogClose".equals(tag)) {
            ImageView iv = (ImageView) view;
            // The icon tint is 0x80000000 on light themes and 0x80FFFFFF on dark ones.
            int iconColor = themeModel.isLight() ? 0x80000000 : 0x80FFFFFF;
            ImageViewCompat.setImageTintList(iv, ColorStateList.valueOf(iconColor));
            // The background selector is built from transparent and the theme's background colour.
            ViewUtils.setBackground(view, DrawableUtils.createSelector(
                    Color.TRANSPARENT, themeModel.getBackgroundColor()));
            return true;
        }
        return super.applyTheme(themeModel, tag, view);
    }
}

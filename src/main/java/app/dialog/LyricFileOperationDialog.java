/*
 * Offers rename and delete for one lyric file passed in through the fragment arguments. Each
 * action closes this menu first and then opens a confirm dialog. The confirm dialog calls
 * LyricFileManager, and after at least one success it calls LyricManager.refreshLyric. The
 * completion runnable shows a toast and asks the lyric list and lyric browser screens among
 * AudioController's listeners to reload. For a rename, three static nested classes carry the chain
 * from confirm, to file result, to UI refresh, each holding a reference to the step before it.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.ActivityLrcBrowse;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.LyricFile;

import java.io.File;
import java.util.List;

import media.adfree.music.mp3player.R;

import app.audio.AudioController;
import app.base.BaseDialogFragment;
import app.base.Refreshable;
import app.lyric.LyricManager;
import app.lyric.file.LyricFileManager;
import app.music.DialogBuilder;
import app.theme.Theme;
import theme.ThemeManager;
import app.task.TaskCallback;
import app.task.TaskItem;
import app.task.model.Task;
import util.AppLog;
import util.DrawableUtils;
import app.util.EditTextUtils;
import app.util.FileUtils;
import app.util.KeyboardHelper;
import app.util.ToastUtil;
import util.ViewUtils;
import dialog.ConfirmDialog;
import dialog.ConfirmDialog.ConfirmDialogBuilder;
import theme.ThemeAttrs;

public class LyricFileOperationDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * This is filled from the arguments in onCreateContentView and stays null if no arguments were
     * set.
     */
    LyricFile lyricFile;

    /**
     * The file goes into the arguments bundle rather than a field, so it survives the fragment
     * being recreated.
     */
    public static LyricFileOperationDialog newInstance(LyricFile lyricFile) {
        LyricFileOperationDialog dialog = new LyricFileOperationDialog();
        Bundle args = new Bundle();
        args.putParcelable("LyricFile", lyricFile);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The menu closes before either action runs, so the follow-up confirm dialog is never
        // shown on top of it.
        dismiss();
        if (v.getId() == R.id.lyric_rename) {
            renameLyric(lyricFile);
        } else if (v.getId() == R.id.lyric_delete) {
            deleteLyric(lyricFile);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View targetView) {
        // Only "dialogTextButton" is handled here. Returning true marks the view as themed, and
        // every other tag falls through to the base class.
        if ("dialogTextButton".equals(tag)) {
            ((TextView) targetView).setTextColor(theme.getTextColor());
            ViewUtils.setBackground(targetView, DrawableUtils.createRoundRect(0, theme.getPressedColor()));
            return true;
        }
        return super.applyTheme(theme, tag, targetView);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            lyricFile = getArguments().getParcelable("LyricFile");
        }
        View view = inflater.inflate(R.layout.dialog_lrc_file_operation, null);
        view.findViewById(R.id.lyric_rename).setOnClickListener(this);
        view.findViewById(R.id.lyric_delete).setOnClickListener(this);
        return view;
    }

    /**
     * Asks for confirmation with the file's name in the message, then deletes through
     * LyricFileManager.
     */
    private void deleteLyric(final LyricFile lyricFile) {
        ConfirmDialogBuilder builder = DialogBuilder.create(activity);
        builder.title = activity.getString(R.string.delete);
        builder.message = activity.getString(R.string.delete_file_tip, lyricFile.getName());
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The callback receives the failed items and the success count.
                LyricFileManager.delete(lyricFile, new TaskCallback.ResultListener() {
                    @Override
                    public void onResult(List<TaskItem<? extends Task>> failedTaskItems, int succeedCount) {
                        if (AppLog.debug) {
                            Log.e("jdoe", "onResult :" + succeedCount + " succeed:" + failedTaskItems.size());
                        }
                        // If nothing was deleted, no refresh, toast or listener update happens.
                        if (succeedCount <= 0)
                            return;
                        // A null new path is passed because the file is gone rather than moved.
                        // The runnable runs once the lyric refresh is done.
                        LyricManager.refreshLyric(lyricFile.getPath(),
                                null,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(activity, R.string.delete_success);
                                        // Only ActivityLyricList and ActivityLrcBrowse listeners
                                        // react; other listeners and null entries are skipped.
                                        for (Refreshable listener : AudioController.getInstance().getListeners()) {
                                            if (listener != null) {
                                                if (listener instanceof ActivityLyricList) {
                                                    ((ActivityLyricList) listener).refreshLyric(LyricFileOperationDialog.this.lyricFile.getPath(), null);
                                                } else if (listener instanceof ActivityLrcBrowse) {
                                                    ((ActivityLrcBrowse) listener).refresh();
                                                }
                                            }
                                        }
                                    }
                                });
                    }
                });
            }
        };
        ConfirmDialog.show(activity, builder);
    }

    /**
     * Builds an edit box prefilled with the current name without its extension and fully selected,
     * so typing replaces it. The edit box is shown inside a confirm dialog with the keyboard
     * forced open.
     */
    private void renameLyric(final LyricFile lrcFile) {
        final EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTheme(editText, ThemeAttrs.EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");
        // This caps the typed base name at 120 characters, not counting the ".lrc" added later.
        EditTextUtils.setMaxLength(editText, 120);
        editText.setText(FileUtils.getFileNameWithoutExtension(lrcFile.getPath()));
        Selection.selectAll(editText.getText());
        KeyboardHelper.showSoftInput(editText, activity);

        ConfirmDialogBuilder builder = DialogBuilder.create(activity);
        builder.title = activity.getString(R.string.rename);
        builder.contentView = editText;
        // Panning keeps the edit box above the keyboard, and the keyboard is requested visible as
        // soon as the dialog appears.
        builder.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;

        DialogInterface.OnClickListener confirmListener = new RenameConfirmListener(this, editText, lrcFile);

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.positiveText = activity.getString(R.string.ok).toUpperCase();
        builder.positiveListener = confirmListener;
        builder.negativeText = activity.getString(R.string.cancel).toUpperCase();
        builder.negativeListener = cancelListener;
        // Hiding the keyboard on dismiss covers every way of closing the dialog: OK, cancel or
        // back.
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardHelper.hideSoftInput(editText, activity);
            }
        };
        ConfirmDialog.show(activity, builder);
    }

    // Validates the new name and renames the lyric file on confirm.
    static class RenameConfirmListener implements DialogInterface.OnClickListener {

        /**
         * The fragment reference gives access to its activity for toasts. RenameRefreshTask reads
         * it later.
         */
        final LyricFileOperationDialog dialog;
        final EditText editText; final LyricFile lyricFile;

        RenameConfirmListener(LyricFileOperationDialog dialog,EditText editText, LyricFile lyricFile) {
            this.dialog = dialog;
            this.editText=editText;
            this.lyricFile=lyricFile;
        }

        @Override
        public void onClick(final DialogInterface dialog, int which) {
            String newName = EditTextUtils.getTrimmedText(editText, false);
            // For a blank or whitespace-only name, this returns before dismissing, so the rename
            // dialog stays open for another try.
            if (TextUtils.isEmpty(newName)) {
                ToastUtil.show(this.dialog.activity, R.string.equalizer_edit_input_error);
                return;
            }
            dialog.dismiss();

            // The new file goes in the same directory, and the extension is always ".lrc",
            // whatever the old extension was. For example, "song" becomes "<dir>/song.lrc".
            final File newFile = new File(lyricFile.getDirectory(), newName + ".lrc");
            // An existing file of that name stops the rename with a toast, and no rename task is
            // started.
            if (newFile.exists()) {
                ToastUtil.show(this.dialog.activity, R.string.name_exist);
                return;
            }

            LyricFileManager.rename(lyricFile, newFile.getAbsolutePath(), new RenameResultCallback(this, newFile));

        }
    }
    /**
     * Receives the result of the rename task. It holds the confirm listener so that the refresh
     * step can reach the original LyricFile and the fragment.
     */
    static class RenameResultCallback extends TaskCallback.ResultListener {

        final RenameConfirmListener confirmListener;
        final File newFile;

        RenameResultCallback(RenameConfirmListener confirmListener, File newFile) {
            this.confirmListener = confirmListener;
            this.newFile = newFile;
        }

        @Override
        public void onResult(List<TaskItem<? extends Task>> failedTaskItems, int done) {
            // If nothing was renamed, no refresh, toast or listener update happens.
            if (done <= 0) {
                return;
            }
            // Both the old and new paths are passed so the lyric refresh can relink them.
            LyricManager.refreshLyric(confirmListener.lyricFile.getPath(),
                    newFile.getPath(),
                    new RenameRefreshTask(this));

        }
    }

    // Updates the renamed lyric file and refreshes the open lyric screens.
    static class RenameRefreshTask implements Runnable {

        final RenameResultCallback resultCallback;

        /**
         * Keeping the result callback gives access to the new file, the LyricFile being changed
         * and the fragment's activity.
         */
        RenameRefreshTask(RenameResultCallback resultCallback) {
            this.resultCallback = resultCallback;
        }

        @Override
        public void run() {
            // This runs after LyricManager.refreshLyric completes, so the toast follows the
            // finished refresh.
            ToastUtil.show(resultCallback.confirmListener.dialog.activity, R.string.rename_success);
            // The LyricFile is updated in place before listeners run, so anything reading it
            // afterwards sees the new name and path. The old path is kept for the lists' rows.
            String oldPath = resultCallback.confirmListener.lyricFile.getPath();
            resultCallback.confirmListener.lyricFile.setName(resultCallback.newFile.getName());
            resultCallback.confirmListener.lyricFile.setPath(resultCallback.newFile.getPath());

            for (Refreshable listener : AudioController.getInstance().getListeners()) {
                if (listener != null) {
                    if (listener instanceof ActivityLyricList) {
                        ((ActivityLyricList) listener).refreshLyric(oldPath,
                                resultCallback.confirmListener.lyricFile.getPath());
                    } else if (listener instanceof ActivityLrcBrowse) {
                        ((ActivityLrcBrowse) listener).refresh();
                    }
                }
            }
        }
    }
}

/*
 * Shows one row per backup file from BackupManager, or a message when there are none. A tapped row
 * closes the dialog and restores that backup on a worker thread. The result comes back on the main
 * thread as a toast, and a successful restore also sends a CountUpdateEvent to AudioController's
 * listeners.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import app.artwork.CountUpdateEvent;
import app.audio.AudioController;
import app.backup.BackupManager;
import app.base.BaseDialog;
import app.data.AsyncRunner;
import app.util.MainThreadExecutor;
import app.util.ToastUtil;
import media.adfree.music.mp3player.R;

/**
 * Lists the playlist backups, newest first; tapping one puts its lists back (BackupManager) and
 * has the playlist page reload.
 */
public class PlaylistRecoveryDialog extends BaseDialog {

    public static PlaylistRecoveryDialog newInstance() {
        return new PlaylistRecoveryDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_playlist_recovery, null);
        ViewGroup list = root.findViewById(R.id.dialog_list);
        TextView empty = root.findViewById(R.id.dialog_message);
        root.findViewById(R.id.dialog_button_cancel).setOnClickListener(v -> dismiss());
        List<File> backups = BackupManager.getBackups(requireContext());
        empty.setVisibility(backups.isEmpty() ? View.VISIBLE : View.GONE);
        for (File backup : backups) {
            // The list is passed so the row gets its layout params, but attachToRoot is false
            // because the row is added by hand below.
            TextView row = (TextView) inflater.inflate(R.layout.dialog_playlist_recovery_item, list, false);
            row.setText(backup.getName());
            row.setOnClickListener(v -> restore(backup));
            list.addView(row);
        }
        return root;
    }

    private void restore(File backup) {
        dismiss();
        // While BackupManager reports a job in progress, the failure toast shows and nothing is
        // restored.
        if (BackupManager.isBusy()) {
            ToastUtil.show(requireContext(), R.string.list_recovery_failed);
            return;
        }
        // requireContext() throws once the dismissed dialog is detached, so the application
        // context is captured now for the worker and the posted toast.
        Context context = requireContext().getApplicationContext();
        AsyncRunner.execute(() -> {
            int count = BackupManager.restore(context, backup);
            MainThreadExecutor.getInstance().post(() -> {
                // A negative count means the restore failed. Zero or more fills the plural
                // message: a count of 3 picks the form for 3 and inserts 3.
                if (count < 0) {
                    ToastUtil.show(context, R.string.list_recovery_failed);
                } else {
                    ToastUtil.show(context, context.getResources().getQuantityString(R.plurals.list_recovery_succeed, count, count));
                    AudioController.getInstance().notifyListenersObject(new CountUpdateEvent());
                }
            });
        });
    }
}

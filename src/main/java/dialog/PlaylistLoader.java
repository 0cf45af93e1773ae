package dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the dialogs shown through {@link ConfirmDialog}, app.alert.ListDialog and
 * loading.LoadingDialog while they are open, so one call closes them all (e.g. from a list item or
 * button handler, or when a background job ends). Main thread only.
 */
public final class PlaylistLoader {

    private static final List<Dialog> DIALOGS = new ArrayList<>();

    private PlaylistLoader() {
    }

    /**
     * Shows the dialog and keeps it until it is dismissed; then dismissListener (may be null) is
     * told.
     */
    public static void show(Dialog dialog, DialogInterface.OnDismissListener dismissListener) {
        dialog.setOnDismissListener(d -> {
            DIALOGS.remove(dialog);
            if (dismissListener != null) {
                dismissListener.onDismiss(d);
            }
        });
        DIALOGS.add(dialog);
        dialog.show();
    }

    /**
     * Dismisses every dialog still open.
     */
    public static void dismissAll() {
        for (Dialog dialog : new ArrayList<>(DIALOGS)) {
            dialog.dismiss();
        }
        DIALOGS.clear();
    }
}

package app.music;

import android.content.Context;

import app.alert.ListDialog.ListDialogBuilder;
import dialog.ConfirmDialog.ConfirmDialogBuilder;

/**
 * Makes the builders of the shared dialogs (dialog.ConfirmDialog, app.alert.ListDialog) with
 * their defaults; the caller fills in the rest and shows them.
 */
public final class DialogBuilder {

    private DialogBuilder() {
    }

    /**
     * A confirm builder whose buttons read OK and Cancel until the caller sets other texts.
     */
    public static ConfirmDialogBuilder create(Context context) {
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
        builder.positiveText = context.getString(android.R.string.ok);
        builder.negativeText = context.getString(android.R.string.cancel);
        return builder;
    }

    /**
     * A list builder with no row checked.
     */
    public static ListDialogBuilder createListBuilder(Context context) {
        return new ListDialogBuilder();
    }
}

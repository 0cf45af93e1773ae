package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

/**
 * A confirm dialog: title, message or a content view, and a positive and a negative button.
 * A button with a listener leaves closing to the listener (so input can be checked first); a
 * button without one just closes the dialog. A button without text is not shown.
 */
public final class ConfirmDialog {

    private ConfirmDialog() {
    }

    public static void show(Context context, ConfirmDialogBuilder builder) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(builder.title)
                .setMessage(builder.message)
                .setView(builder.contentView)
                .setPositiveButton(builder.positiveText, null)
                .setNegativeButton(builder.negativeText, null)
                .create();
        if (builder.softInputMode != 0) {
            dialog.getWindow().setSoftInputMode(builder.softInputMode);
        }
        PlaylistLoader.show(dialog, builder.dismissListener);
        // The buttons exist once the dialog is shown; their own listeners replace the default
        // close-on-click.
        bindButton(dialog, DialogInterface.BUTTON_POSITIVE, builder.positiveListener);
        bindButton(dialog, DialogInterface.BUTTON_NEGATIVE, builder.negativeListener);
    }

    private static void bindButton(AlertDialog dialog, int which, DialogInterface.OnClickListener listener) {
        Button button = dialog.getButton(which);
        if (listener != null && button != null) {
            button.setOnClickListener(v -> listener.onClick(dialog, which));
        }
    }

    /**
     * What a confirm dialog shows; made with app.music.DialogBuilder.create, which fills in the
     * default button texts.
     */
    public static class ConfirmDialogBuilder {
        public String title;
        public String message;
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnDismissListener dismissListener;
        /** Shown below the message, e.g. an EditText. */
        public View contentView;
        /** The window's soft-input mode (WindowManager.LayoutParams.SOFT_INPUT_*); 0 keeps the default. */
        public int softInputMode;
    }
}

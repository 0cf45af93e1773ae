package loading;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.DensityUtil;
import dialog.PlaylistLoader;
import media.adfree.music.mp3player.R;

/**
 * The blocking progress dialog: a spinner and a message while a job runs. One shows at a time;
 * {@link #dismiss()} (or PlaylistLoader.dismissAll) closes it. Main thread only.
 */
public final class LoadingDialog {

    private static AlertDialog current;

    private LoadingDialog() {
    }

    public static void show(Activity activity, String message) {
        Params params = Params.create(activity);
        params.message = message;
        show(activity, params);
    }

    public static void show(Activity activity, Params params) {
        dismiss();
        int padding = DensityUtil.dpToPx(activity, 24);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(activity));
        TextView messageView = new TextView(activity);
        messageView.setText(params.message);
        messageView.setPadding(padding, 0, 0, 0);
        content.addView(messageView);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(content)
                .setCancelable(params.cancelable)
                .setOnKeyListener(params.onKeyListener)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        current = dialog;
        PlaylistLoader.show(dialog, d -> {
            if (current == d) {
                current = null;
            }
        });
    }

    public static void dismiss() {
        if (current != null) {
            current.dismiss();
        }
    }

    /**
     * What the loading dialog shows and how it may be closed; create fills in the defaults (the
     * "loading" message, cancelable with Back).
     */
    public static class Params {
        public String message;
        public boolean cancelable;
        public DialogInterface.OnKeyListener onKeyListener;

        public static Params create(Activity activity) {
            Params params = new Params();
            params.message = activity.getString(R.string.common_loading);
            params.cancelable = true;
            return params;
        }
    }
}

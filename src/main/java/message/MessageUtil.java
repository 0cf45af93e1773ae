package message;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import app.util.MainThreadExecutor;

/**
 * Shows a message built with {@link PlaybackListener} as a toast with its own text style and
 * placement. It may be called from any thread; the toast is shown on the main thread.
 */
public final class MessageUtil {

    private MessageUtil() {
    }

    public static void show(PlaybackListener builder) {
        MainThreadExecutor.getInstance().post(() -> {
            MessageStyle style = builder.style;
            TextView view = new TextView(builder.activity);
            view.setText(builder.message);
            view.setTextColor(style.textColor);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);
            view.setPadding(style.margin, style.margin, style.margin, style.margin);
            // A light rounded plate behind the text, which is drawn dark.
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(style.margin);
            view.setBackground(background);

            Toast toast = new Toast(builder.activity.getApplicationContext());
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(builder.config.gravity, 0, builder.config.yOffset);
            toast.show();
        });
    }
}

package message;

import android.app.Activity;

/**
 * Builds a short styled message for {@link MessageUtil#show}: the activity it shows over, the
 * text, its {@link MessageStyle} and its placement ({@link MessageParams}).
 */
public class PlaybackListener {

    final Activity activity;
    String message;
    MessageStyle style;
    MessageParams config;

    public PlaybackListener(Activity activity) {
        this.activity = activity;
    }

    public PlaybackListener setMessage(String message) {
        this.message = message;
        return this;
    }

    public PlaybackListener setStyle(MessageStyle style) {
        this.style = style;
        return this;
    }

    public PlaybackListener setConfig(MessageParams config) {
        this.config = config;
        return this;
    }
}

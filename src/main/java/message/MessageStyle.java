package message;

/**
 * How a message built with {@link PlaybackListener} looks: text colour, text size and the space
 * around the text (both in px).
 */
public class MessageStyle {

    int textColor;
    int textSize;
    int margin;

    public MessageStyle setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public MessageStyle setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public MessageStyle setMargin(int margin) {
        this.margin = margin;
        return this;
    }
}

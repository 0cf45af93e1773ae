package message;

/**
 * Where a message built with {@link PlaybackListener} shows on the screen: its gravity and the y
 * offset from that edge in px.
 */
public class MessageParams {

    int gravity;
    int yOffset;

    public MessageParams setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public MessageParams setYOffset(int yOffset) {
        this.yOffset = yOffset;
        return this;
    }
}

/*
 * Holds five flags that the constructor sets once and the is getters only read, so one change can
 * name several lyric style parts at the same time.
 */
package event;

/**
 * Which parts of the lyric style changed; each lyric screen applies those parts from the
 * preferences.
 */
public class LyricStyleChange {
    private final boolean textSize;
    private final boolean textColor;
    private final boolean autoScroll;
    private final boolean align;
    private final boolean typeface;

    /**
     * All five parameters are booleans, so arguments passed in the wrong order still compile;
     * callers must keep the order size, colour, auto scroll, align, typeface.
     */
    public LyricStyleChange(boolean textSize, boolean textColor, boolean autoScroll, boolean align, boolean typeface) {
        this.textSize = textSize;
        this.textColor = textColor;
        this.autoScroll = autoScroll;
        this.align = align;
        this.typeface = typeface;
    }

    public boolean isTextSize() {
        return textSize;
    }

    public boolean isTextColor() {
        return textColor;
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    public boolean isAlign() {
        return align;
    }

    public boolean isTypeface() {
        return typeface;
    }
}

package attr;

import media.adfree.music.mp3player.R;

/**
 * Attribute arrays of the app's custom views, for obtainAttributes. Their order is the sorted
 * order aapt gives R.styleable, which the views index into.
 */
public final class StyleableAttrs {

    private StyleableAttrs() {
    }

    /**
     * PreferenceItemView: 0 check icon, 1 default value, 2 preferences file, 3 key, 4 summary off,
     * 5 summary on, 6 tips margin reduction, 7 title.
     */
    public static final int[] PREFERENCE_ITEM_VIEW = R.styleable.PreferenceItemView;
}

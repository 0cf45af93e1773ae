package util;

import android.text.TextUtils;

/**
 * Display text for artist names.
 */
public final class ArtistUtils {

    /** What MediaStore stores when a file has no artist tag. */
    private static final String UNKNOWN = "<unknown>";

    private ArtistUtils() {
    }

    /**
     * Returns the artist, or fallback when the artist is empty or MediaStore's unknown marker.
     */
    public static String formatArtist(String artist, String fallback) {
        if (TextUtils.isEmpty(artist) || UNKNOWN.equals(artist)) {
            return fallback;
        }
        return artist;
    }
}

package util;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Turns a Glide load failure into one log message.
 */
public final class LoadErrorUtil {

    private LoadErrorUtil() {
    }

    /**
     * The failure message followed by each root cause; Glide passes null when it has no details.
     */
    public static String getMessage(GlideException e) {
        if (e == null) {
            return "unknown error";
        }
        StringBuilder message = new StringBuilder(e.getMessage());
        for (Throwable cause : e.getRootCauses()) {
            message.append("\n  cause: ").append(cause);
        }
        return message.toString();
    }
}

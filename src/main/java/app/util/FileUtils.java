package app.util;

import android.os.Environment;

import java.io.File;

/**
 * Helpers for file paths and files.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The last segment of path, e.g. "/sdcard/Music/a.mp3" gives "a.mp3".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The last segment of path without its extension, e.g. "/sdcard/Lyrics/a.lrc" gives "a".
     */
    public static String getFileNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension of the file name in path, with or without its leading dot; "" when it has none.
     */
    public static String getExtension(String path, boolean withDot) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(withDot ? dot : dot + 1);
    }

    /**
     * The directory that holds path, e.g. "/sdcard/Music/a.mp3" gives "/sdcard/Music".
     */
    public static String getParentDirectory(String path) {
        return new File(path).getParent();
    }

    /**
     * True when a segment of path starts with a dot, which makes the file or folder hidden.
     */
    public static boolean isHidden(String path) {
        return path.startsWith(".") || path.contains("/.");
    }

    /**
     * True for a folder outside the primary shared storage, such as an SD card or USB drive.
     */
    public static boolean isOutsidePrimaryStorage(String path) {
        return !path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static boolean delete(File file) {
        return file.delete();
    }
}

// Stand-in for the outside library com.lb.library (not available from any registry), written from
// its callers in this project.
package com.lb.library;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the storage volumes (internal storage, SD cards) that are mounted now.
 */
public final class StorageUtil {

    private static final String APP_DIR = "/Android/data/";

    private StorageUtil() {
    }

    /**
     * The root path of each mounted volume, the primary one first.
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            // An entry is null for a volume that is not available right now.
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                continue;
            }
            // The app's own folder is <volume root>/Android/data/<package>/files.
            String path = dir.getAbsolutePath();
            int end = path.indexOf(APP_DIR);
            paths.add(end > 0 ? path.substring(0, end) : path);
        }
        return paths;
    }
}

package b5;

import java.io.File;

/**
 * Decides which files of a folder the folder scanner lists, and makes their rows.
 */
public abstract class ScanFilter {

    /**
     * The row for file inside parent, or null to leave the file out.
     */
    public abstract ScanItem createItem(ScanFolder parent, File file);
}

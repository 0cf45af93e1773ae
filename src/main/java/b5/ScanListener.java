package b5;

/**
 * Told when the folder scanner shows another folder.
 */
public interface ScanListener {

    /**
     * goInto is true when the folder was entered from above (or is the first one shown), false
     * when the user came back up to it.
     */
    void onFolderChanged(ScanFolder currentFolder, boolean goInto);
}

package b5;

import java.util.List;

/**
 * A folder of the folder scanner. Its entries are read each time the scanner enters it;
 * it also keeps where its list was scrolled when the user went deeper.
 */
public class ScanFolder extends ScanItem {
    private final ScanFolder parent;
    private List<ScanItem> subfolders;
    private int icon;
    int scrollPosition;
    int scrollOffset;

    /**
     * parent is null for the root, which lists the storage volumes.
     */
    public ScanFolder(ScanFolder parent) {
        this.parent = parent;
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    public boolean isRoot() {
        return parent == null;
    }

    ScanFolder getParent() {
        return parent;
    }

    /**
     * The entries the filter made of this folder's files; null until the scanner read them.
     */
    public List<ScanItem> getSubfolders() {
        return subfolders;
    }

    void setSubfolders(List<ScanItem> subfolders) {
        this.subfolders = subfolders;
    }

    public int getChildCount() {
        return subfolders == null ? 0 : subfolders.size();
    }

    /**
     * The drawable of the row, 0 for none.
     */
    public int getIcon() {
        return icon;
    }

    void setIcon(int icon) {
        this.icon = icon;
    }
}

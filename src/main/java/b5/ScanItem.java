package b5;

/**
 * A row of the folder scanner: an entry with a title and a path.
 */
public class ScanItem {
    private String title;
    private String path;

    public boolean isFolder() {
        return false;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

package model;

/**
 * A folder entry of the library browser: how many songs it holds directly and how many items
 * (sub-folders and files) it contains.
 */
public class LibraryItem {

    private int musicCount;
    private int folderItemCount;

    public int getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public int getFolderItemCount() {
        return folderItemCount;
    }

    public void setFolderItemCount(int folderItemCount) {
        this.folderItemCount = folderItemCount;
    }
}

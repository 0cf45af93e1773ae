package b5;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lb.library.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.image.DefaultIcons;
import util.AppHolder;

/**
 * Walks the device's folders one level at a time for a folder picker. The root lists the storage
 * volumes; the filter makes the rows of a folder's files, read each time the folder is entered and
 * sorted by title. Going back up restores where the parent's list was scrolled.
 */
public class FolderScanner {

    /**
     * Asked before a folder is entered; true keeps the scanner where it is.
     */
    public interface Validator {
        boolean isInvalid(ScanFolder parent, ScanFolder folder);
    }

    private final ScanFilter filter;
    private Validator validator;
    private ScanListener listener;
    private ScanListener clickListener;
    private LinearLayoutManager layoutManager;
    private ScanFolder current;

    public FolderScanner(ScanFilter filter) {
        this.filter = filter;
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    /**
     * Told when the scanner shows the root at start and when it goes back up.
     */
    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    /**
     * Told when a folder is entered through enterFolder (a tapped row).
     */
    public void setClickListener(ScanListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Shows the root: one row per mounted storage volume, titled with its path.
     */
    public void start() {
        current = new ScanFolder(null);
        List<ScanItem> volumes = new ArrayList<>();
        for (String path : StorageUtil.getStoragePaths(AppHolder.getInstance().getContext())) {
            ScanItem item = filter.createItem(current, new File(path));
            if (item instanceof ScanFolder) {
                item.setTitle(path);
                ((ScanFolder) item).setIcon(DefaultIcons.getFolderIcon(true));
                volumes.add(item);
            }
        }
        current.setSubfolders(volumes);
        if (listener != null) listener.onFolderChanged(current, true);
    }

    /**
     * The list of later folder changes, whose scroll position is kept when a folder is left.
     */
    public void attachLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Reads folder's entries and, unless force is false and the validator refuses, shows it.
     */
    public void enterFolder(ScanFolder folder, boolean force) {
        List<ScanItem> items = new ArrayList<>();
        File[] files = new File(folder.getPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                ScanItem item = filter.createItem(folder, file);
                if (item != null) items.add(item);
            }
        }
        Collections.sort(items, (a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle()));
        folder.setSubfolders(items);
        if (!force && validator != null && validator.isInvalid(current, folder)) return;
        if (layoutManager != null) {
            int position = Math.max(layoutManager.findFirstVisibleItemPosition(), 0);
            View first = layoutManager.findViewByPosition(position);
            current.scrollPosition = position;
            current.scrollOffset = first == null ? 0 : first.getTop();
        }
        current = folder;
        if (clickListener != null) clickListener.onFolderChanged(folder, true);
    }

    /**
     * Scrolls the list to where the shown folder was left; a newly entered folder starts at the top.
     */
    public void scrollToCurrent(LinearLayoutManager layoutManager) {
        layoutManager.scrollToPositionWithOffset(current.scrollPosition, current.scrollOffset);
    }

    /**
     * Shows the parent of the shown folder; false at the root.
     */
    public boolean navigateUp() {
        if (current == null || current.isRoot()) return false;
        current = current.getParent();
        if (listener != null) listener.onFolderChanged(current, false);
        if (layoutManager != null) scrollToCurrent(layoutManager);
        return true;
    }

    /**
     * Drops the listeners and the list, when the screen goes.
     */
    public void release() {
        listener = null;
        clickListener = null;
        layoutManager = null;
    }
}

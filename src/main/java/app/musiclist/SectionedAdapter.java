/*
 * Flattens sections into one RecyclerView list in which each section is a header row followed by
 * its item rows, and maps flat positions back to section and item pairs. Subclasses supply the
 * counts and bind or create holders; view type 1 marks headers and 2 marks items. Position lookups
 * and the total count are memoized in one SparseArray, so a subclass must call clearCache or
 * refreshSections whenever section or item counts change.
 */
package app.musiclist;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SectionedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Keys are flat positions plus one reserved key for the total count. Values are shared arrays
     * that callers must not modify.
     */
    private final SparseArray<int[]> cache = new SparseArray<>();

    protected void clearCache() {
        this.cache.clear();
    }

    // Returns {section, item}; item is -1 when the position is a section header.
    protected int[] resolvePosition(int position) {
        int[] cached = this.cache.get(position);
        if (cached != null) {
            return cached;
        }
        // Example with two sections of 2 and 3 items: position 0 gives {0,-1}, 2 gives {0,1}, 3
        // gives {1,-1} and 5 gives {1,1}, because each header takes one slot.
        int[] result = new int[2];
        int sectionCount = getSectionCount();
        int offset = 0;
        for (int section = 0; section < sectionCount; section++) {
            if (position == offset) {
                result[0] = section;
                result[1] = -1;
                break;
            }
            int itemCount = getSectionItemCount(section);
            int itemIndex = (position - offset) - 1;
            if (itemIndex < itemCount) {
                result[0] = section;
                result[1] = itemIndex;
                break;
            } else {
                offset += itemCount + 1;
            }
        }
        this.cache.put(position, result);
        return result;
    }

    /**
     * Returns the flat position of a section's header: one slot per earlier header plus those
     * sections' visible items. With earlier sections of 2 and 3 items, section 2 starts at 7.
     */
    protected int getFlatPosition(int sectionIndex) {
        int position = 0;
        int sectionCount = getSectionCount();
        for (int i = 0; i < sectionCount; i++) {
            if (i < sectionIndex) {
                position += getSectionItemCount(i) + 1;
            }
        }
        return position;
    }

    public abstract int getSectionItemCount(int sectionIndex);

    public abstract int getSectionCount();

    @Override
    public int getItemCount() {
        // The total count is cached under the key -10.
        int[] cached = this.cache.get(-10);
        if (cached == null) {
            int sectionCount = getSectionCount();
            int totalItems = 0;
            for (int i = 0; i < sectionCount; i++) {
                totalItems += getSectionItemCount(i);
            }
            cached = new int[2];
            // Every section contributes one header row, even when it has no items.
            cached[0] = sectionCount + totalItems;
            this.cache.put(-10, cached);
        }
        return cached[0];
    }

    @Override
    public int getItemViewType(int position) {
        int[] resolved = resolvePosition(position);
        if (resolved[1] == -1) {
            return 1;
        }
        return 2;
    }

    public abstract void bindItem(VH holder, int section, int item, List<Object> payloads);

    public abstract void bindHeader(VH holder, int section, List<Object> payloads);

    public abstract VH createItemViewHolder(ViewGroup parent);

    public abstract VH createHeaderViewHolder(ViewGroup parent);

    public void refreshSections() {
        clearCache();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int[] resolved = resolvePosition(position);
        if (holder.getItemViewType() == 1) {
            // The two-argument form passes null payloads, so both bind hooks must accept null.
            bindHeader(holder, resolved[0], null);
        } else {
            bindItem(holder, resolved[0], resolved[1], null);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        int[] resolved = resolvePosition(position);
        if (holder.getItemViewType() == 1) {
            bindHeader(holder, resolved[0], payloads);
        } else {
            bindItem(holder, resolved[0], resolved[1], payloads);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return createHeaderViewHolder(parent);
        }
        return createItemViewHolder(parent);
    }
}

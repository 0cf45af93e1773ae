/*
 * Shows duplicate-song groups as collapsible sections on top of SectionedAdapter. Each
 * DuplicateGroup is a header row, and its child rows exist only while the group is expanded. Which
 * songs are selected lives entirely in the DuplicateSelector. Child rows read it on bind and ask
 * it to toggle on click. notifyStateChanged sends an "updateState" payload so child rows refresh
 * only their menu icon. Clicking a header flips its expansion, clears the section cache and
 * notifies the insert or removal of that group's child range.
 */
package app.ui.adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;

import java.util.List;

import media.adfree.music.mp3player.R;

import app.image.ImageLoader;
import app.musiclist.SectionedAdapter;
import selection.DuplicateSelector;
import theme.ThemeManager;
import model.DuplicateGroup;
import util.ArtistUtils;
import app.util.CollectionUtil;
import app.util.FileUtils;

public class DuplicateFinderAdapter extends SectionedAdapter<RecyclerView.ViewHolder> {

    /**
     * Owns the selection; this adapter never stores which songs are chosen and only queries or
     * changes it through this object.
     */
    private final DuplicateSelector listener;
    private final LayoutInflater inflater;
    /**
     * Null until setItems, and kept by reference rather than copied; getSectionCount counts it
     * through CollectionUtil.size.
     */
    private List<DuplicateGroup> items;

    public DuplicateFinderAdapter(LayoutInflater inflater, DuplicateSelector listener) {
        this.inflater = inflater;
        this.listener = listener;
    }

    @Override
    public int getSectionItemCount(int index) {
        // A collapsed group contributes no item rows, so only its header shows. Example: an
        // expanded group with 3 children adds 3 rows under its header.
        DuplicateGroup group = items.get(index);
        if (!group.isExpanded()) {
            return 0;
        }
        return group.getChildCount();
    }

    @Override
    public int getSectionCount() {
        return CollectionUtil.size(items);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int section, int position, List<Object> payloads) {
        // position is the index within the section; bind also uses it for the displayed number,
        // position + 1.
        DuplicateGroup group = items.get(section);
        ((ChildViewHolder) holder).bind(group.getChild(position), position);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int section, List<Object> payloads) {
        DuplicateGroup group = items.get(section);
        ((GroupViewHolder) holder).bind(group);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent) {
        return new ChildViewHolder(inflater.inflate(R.layout.activity_duplicated_finder_child_item, parent, false));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(@NonNull ViewGroup parent) {
        return new GroupViewHolder(inflater.inflate(R.layout.activity_duplicated_finder_group_item, parent, false));
    }

    /**
     * The payload covers every row, headers included. onBindViewHolder ignores it for headers and
     * refreshes only the menu state of children.
     */
    public void notifyStateChanged() {
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The partial path skips the text and theme work of a full bind. A header that receives
        // the payload returns without being rebound. Without this payload, the row falls through
        // to the full bind in super.
        if (payloads.contains("updateState")) {
            if (holder instanceof ChildViewHolder) {
                ((ChildViewHolder) holder).updateMenuState();
            }
            return;
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    public void setItems(List<DuplicateGroup> items) {
        this.items = items;
        refreshSections();
    }

    private final class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView title;
        private final TextView artist;
        private final TextView number;
        private final ImageView menu;
        /**
         * Set on each bind; onClick and updateMenuState both act on the child that was bound last.
         */
        private Music music;

        public ChildViewHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.music_item_number);
            menu = itemView.findViewById(R.id.music_item_menu);
            title = itemView.findViewById(R.id.music_item_title);
            artist = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        void bind(Music music, int position) {
            this.music = music;
            // The child title is the file name taken from the path, while the header shows the
            // track title.
            title.setText(FileUtils.getFileName(music.getPath()));
            artist.setText(ArtistUtils.formatArtist(music.getArtist(), null));
            number.setText(String.valueOf(position + 1));
            updateMenuState();
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void updateMenuState() {
            // The menu icon's selected state mirrors the selector, and onClick reads that state
            // back to decide which way to toggle.
            menu.setSelected(listener.isSelected(music));
        }

        @Override
        public void onClick(View v) {
            // This holder does not change the icon itself; the icon shows the new state only when
            // updateMenuState runs again, through notifyStateChanged or a rebind.
            listener.select(music, !menu.isSelected());
        }
    }

    private final class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView album;
        private final TextView title;
        private final TextView artist;
        private DuplicateGroup group;

        public GroupViewHolder(View itemView) {
            super(itemView);
            album = itemView.findViewById(R.id.music_item_album);
            title = itemView.findViewById(R.id.music_item_title);
            artist = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        /**
         * Works only with a LinearLayoutManager. It scrolls only when the given position lies
         * beyond the last fully visible row, so an already visible first child causes no scroll.
         */
        private void scrollToVisible(ViewParent parent, int position) {
            if (!(parent instanceof RecyclerView)) {
                return;
            }
            RecyclerView recyclerView = (RecyclerView) parent;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (!(layoutManager instanceof LinearLayoutManager)) {
                return;
            }
            LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) layoutManager);
            int last = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            if (position > last) {
                linearLayoutManager.scrollToPosition(position);
            }
        }

        void bind(DuplicateGroup group) {
            this.group = group;
            Music music = group.getMusic();
            title.setText(music.getTitle());
            // The second line shows the formatted file size, a space, then the song's detail text.
            artist.setText(Formatter.formatFileSize(artist.getContext(), music.getSize()));
            artist.append(" " + music.getDetail());
            ImageLoader.loadMusicCoverDefault(album, music, 4);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            // The flag is flipped first so that getSectionItemCount already reports the new count
            // when the notify calls run.
            boolean expanded = !group.isExpanded();
            group.setExpanded(expanded);
            int childCount = group.getChildCount();
            // A group with no children flips its flag without notifying, since there are no rows
            // to insert or remove.
            if (childCount > 0) {
                // clearCache runs before the notify calls, so the layout those calls describe
                // already counts the new expansion state.
                clearCache();
                // Children follow their header directly. Example: a header at position 7 with 3
                // children inserts or removes positions 8 to 10.
                int position = getAdapterPosition() + 1;
                if (expanded) {
                    notifyItemRangeInserted(position, childCount);
                    scrollToVisible(itemView.getParent(), position);
                } else {
                    notifyItemRangeRemoved(position, childCount);
                }
            }
        }
    }
}

/*
 * Shows search results grouped into expandable sections, with one header per group and song or
 * music-set rows beneath it while the group is expanded. applyFilter filters every group, keeps
 * only those with matches as visible sections, then rebuilds the whole list; section indices
 * everywhere refer to this visible list. Toggling a header changes only that group's expanded flag
 * and notifies the inserted or removed row range. Rows holding the song that AudioController
 * reports as current are highlighted, and clicks on a row or its menu go to one listener.
 */
package app.musiclist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.SelectBox;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.audio.DisplayConfig;
import app.audio.MusicFormat;
import app.image.DefaultIcons;
import app.image.ImageLoader;
import app.music.ShareHelper;
import theme.ThemeManager;
import app.util.CollectionUtil;
import app.util.FileUtils;
import util.ViewUtils;

import media.adfree.music.mp3player.R;

public class MusicListAdapter extends SectionedAdapter<RecyclerView.ViewHolder> {
    /**
     * Every group as last set. It may be null, in which case no section is shown.
     */
    private List<ItemGroup> allGroups;
    private ItemClickListener listener;
    /**
     * Read from the current theme once, when the adapter is created.
     */
    private int highlightColor = ThemeManager.getInstance().getCurrentTheme().getColor();
    private int titleColor;
    private int artistColor;
    private LayoutInflater inflater;
    /**
     * Groups from allGroups that had at least one match at the last filter; section numbers index
     * into this list.
     */
    private final List<ItemGroup> visibleGroups;
    /**
     * The last query, reused by setGroups and passed to the row highlighter.
     */
    private String filterText;

    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ListItem item;
        private ImageView image;
        private TextView title;
        private TextView artist;
        private ImageView menu;
        private PlayStateView playState;
        private ImageView qualityFlag;

        /**
         * Row and menu clicks share one handler, and the clicked view is passed on so the listener
         * can tell them apart.
         */
        public MusicViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.music_item_image);
            this.title = itemView.findViewById(R.id.music_item_title);
            this.artist = itemView.findViewById(R.id.music_item_artist);
            this.menu = itemView.findViewById(R.id.music_item_menu);
            this.playState = itemView.findViewById(R.id.music_item_state);
            this.qualityFlag = itemView.findViewById(R.id.music_item_quality_flag);
            this.playState.setVisibility(View.GONE);
            this.playState.setColor(MusicListAdapter.this.highlightColor);
            itemView.setOnClickListener(this);
            this.menu.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        /**
         * Title and artist get the query highlighted in the theme color. Songs may also show a
         * quality badge and load their cover, while sets load their cover with a fallback icon
         * chosen by set id.
         */
        public void bind(ItemGroup group, ListItem listItem, int section, int position) {
            this.item = listItem;
            this.title.setText(ShareHelper.highlightQuery(listItem.getName(), MusicListAdapter.this.filterText, MusicListAdapter.this.highlightColor));
            this.artist.setText(ShareHelper.highlightQuery(this.item.getDescription(), MusicListAdapter.this.filterText, MusicListAdapter.this.highlightColor));
            if (this.item.isSong()) {
                // The cast relies on isSong returning true only for MusicItem rows.
                Music music = ((MusicItem) this.item).getMusic();
                int qualityFlagRes = MusicFormat.getQualityFlagRes(music);
                // The badge shows only when the setting allows it and the format yields a nonzero
                // drawable.
                boolean showQuality = DisplayConfig.isQualityFlagShown() && qualityFlagRes != 0;
                ViewUtils.setGone(this.qualityFlag, !showQuality);
                if (showQuality) {
                    this.qualityFlag.setImageResource(qualityFlagRes);
                }
                ImageLoader.loadMusicCoverWithPlaceholder(this.image, music, DefaultIcons.getIconForTypeAndSize(-1, false));
            } else {
                ViewUtils.setGone(this.qualityFlag, true);
                MusicSet musicSet = ((MusicSetItem) this.item).getMusicSet();
                // Sets with id -6 take their icon from getFolderIcon, depending on whether the set
                // name lies outside primary storage; other sets get an icon chosen by their id.
                if (musicSet.getId() == -6) {
                    ImageLoader.loadMusicSetCover(this.image, musicSet, DefaultIcons.getFolderIcon(FileUtils.isOutsidePrimaryStorage(musicSet.getName())));
                } else {
                    ImageLoader.loadMusicSetCover(this.image, musicSet, DefaultIcons.getIconForTypeAndSize(musicSet.getId(), false));
                }
            }
            updateState();
        }

        /**
         * Highlights the row and shows the play-state view only for a song equal to the current
         * music. Set rows and other songs get the default colors and a hidden play state.
         */
        public void updateState() {
            if (!this.item.isSong() || !((MusicItem) this.item).getMusic().equals(AudioController.getInstance().getCurrentMusic())) {
                this.title.setTextColor(MusicListAdapter.this.titleColor);
                this.artist.setTextColor(MusicListAdapter.this.artistColor);
                this.playState.setVisibility(View.GONE);
                return;
            }
            this.playState.setVisibility(View.VISIBLE);
            this.title.setTextColor(MusicListAdapter.this.highlightColor);
            this.artist.setTextColor(MusicListAdapter.this.highlightColor);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            if (MusicListAdapter.this.listener != null) {
                MusicListAdapter.this.listener.onItemClick(v, this.item);
            }
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder implements SelectBox.OnSelectChangedListener {
        private ItemGroup group;
        private SelectBox expandBox;
        private TextView title;
        private int section;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.expandBox = itemView.findViewById(R.id.music_item_expanded);
            this.title = itemView.findViewById(R.id.music_item_title);
            this.expandBox.setOnSelectChangedListener(this);
        }

        /**
         * The expand box is checked only when the group has matches and is expanded, and it is
         * disabled when the group has none.
         */
        public void bind(ItemGroup group, int section) {
            this.group = group;
            this.section = section;
            boolean hasItems = this.group.getFilteredCount() > 0;
            this.expandBox.setSelected(hasItems && this.group.isExpanded());
            this.title.setText(group.getTitleRes());
            this.expandBox.setEnabled(hasItems);
        }

        @Override // com.prisario.music.view.SelectBox.OnSelectChangedListener
        public void onSelectChanged(SelectBox box, boolean user_operation, boolean select) {
            // Only changes flagged as user operations update the group. The flag must be set
            // before updateGroupItems, because its notifications read it through
            // getSectionItemCount.
            if (user_operation) {
                this.group.setExpanded(select);
                MusicListAdapter.this.updateGroupItems(this.section, this.group.isExpanded());
            }
        }
    }

    public MusicListAdapter(Activity activity) {
        this.titleColor = activity.getResources().getColor(R.color.item_title_color);
        this.artistColor = activity.getResources().getColor(R.color.item_artist_color);
        this.inflater = activity.getLayoutInflater();
        this.visibleGroups = new ArrayList();
    }

    /**
     * Clears the position cache, then notifies the rows after the header. For example, if section
     * 0 is expanded with 3 rows, section 1's header sits at position 4, so expanding its 2 rows
     * inserts positions 5 and 6.
     */
    private void updateGroupItems(int section, boolean expanded) {
        clearCache();
        int count = this.visibleGroups.get(section).getFilteredCount();
        // A group with no matches has no rows to add or remove, so nothing is notified.
        if (count > 0) {
            int flatPos = getFlatPosition(section) + 1;
            if (expanded) {
                notifyItemRangeInserted(flatPos, count);
            } else {
                notifyItemRangeRemoved(flatPos, count);
            }
        }
    }

    @Override // app.musiclist.SectionedAdapter
    public int getSectionItemCount(int section) {
        // A collapsed group contributes only its header.
        return this.visibleGroups.get(section).isExpanded() ? this.visibleGroups.get(section).getFilteredCount() : 0;
    }

    @Override // app.musiclist.SectionedAdapter
    public int getSectionCount() {
        return CollectionUtil.size(this.visibleGroups);
    }

    @Override // app.musiclist.SectionedAdapter
    public void bindItem(RecyclerView.ViewHolder holder, int section, int item, List<Object> payloads) {
        MusicViewHolder musicHolder = (MusicViewHolder) holder;
        ItemGroup group = this.visibleGroups.get(section);
        if (CollectionUtil.size(payloads) > 0) {
            musicHolder.updateState();
        } else {
            musicHolder.bind(group, group.getItem(item), section, item);
        }
    }

    @Override // app.musiclist.SectionedAdapter
    public void bindHeader(RecyclerView.ViewHolder holder, int section, List<Object> payloads) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        // A partial bind with payloads leaves the header as it is.
        if (CollectionUtil.size(payloads) <= 0) {
            headerHolder.bind(this.visibleGroups.get(section), section);
        }
    }

    @Override // app.musiclist.SectionedAdapter
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new MusicViewHolder(this.inflater.inflate(R.layout.fragment_music_list_item, parent, false));
    }

    @Override // app.musiclist.SectionedAdapter
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(this.inflater.inflate(R.layout.fragment_search_header_item, parent, false));
    }

    public List<ItemGroup> getGroups() {
        return this.allGroups;
    }

    /**
     * Reapplies the current query so the new groups are filtered and shown at once.
     */
    public void setGroups(List<ItemGroup> groups) {
        this.allGroups = groups;
        applyFilter(this.filterText);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Runs every group's filter, including groups that end up hidden, then rebuilds all sections
     * with a full data-set change.
     */
    public void applyFilter(String filterText) {
        this.filterText = filterText;
        this.visibleGroups.clear();
        List<ItemGroup> list = this.allGroups;
        if (list != null) {
            for (ItemGroup g : list) {
                g.applyFilter(this.filterText);
                if (g.getFilteredCount() > 0) {
                    this.visibleGroups.add(g);
                }
            }
        }
        refreshSections();
    }

    public interface ItemClickListener {
        void onItemClick(View view, ListItem item);
    }
}

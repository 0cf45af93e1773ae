/*
 * Wraps a music set as a search row that matches only on its name and describes itself with a
 * formatted subtitle or track count.
 */
package app.musiclist;

import com.prisario.music.entity.MusicSet;

import app.music.MusicSetUtil;
import app.util.FileUtils;

public class MusicSetItem implements ListItem {
    private final MusicSet musicSet;
    private final String lowerName;
    private final String name;

    /**
     * The display name is computed once. Sets with id -6 keep only the file-name part of the set
     * name, and other sets keep the whole name; the lowercase copy drives matching.
     */
    public MusicSetItem(MusicSet musicSet) {
        this.musicSet = musicSet;
        int type = musicSet.getId();
        String setName = musicSet.getName();
        this.name = type == -6 ? FileUtils.getFileName(setName) : setName;
        this.lowerName = this.name.toLowerCase();
    }

    @Override
    public boolean isSong() {
        return false;
    }

    @Override
    public boolean matches(String filterText) {
        return this.lowerName.contains(filterText);
    }

    public MusicSet getMusicSet() {
        return this.musicSet;
    }

    /**
     * Equality and the hash defer to the wrapped MusicSet.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other != null && MusicSetItem.class == other.getClass()) {
                MusicSetItem that = (MusicSetItem) other;
                MusicSet s1 = this.musicSet;
                MusicSet s2 = that.musicSet;
                return s1 != null ? s1.equals(s2) : s2 == null;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        MusicSet musicSet = this.musicSet;
        if (musicSet != null) {
            return musicSet.hashCode();
        }
        return 0;
    }

    @Override
    public String getDescription() {
        if (this.musicSet.getId() == -4) {
            return MusicSetUtil.formatSetSubtitle(this.musicSet);
        }
        return MusicSetUtil.formatTrackCount(this.musicSet.getMusicCount());
    }

    @Override
    public String getName() {
        return this.name;
    }
}

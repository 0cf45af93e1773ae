/*
 * Wraps a song as a search row whose name is its title and whose description is its artist, and
 * matches a query against lowercased copies of both.
 */
package app.musiclist;

import com.prisario.music.entity.Music;

public class MusicItem implements ListItem {
    private final Music music;
    private final String lowerName;
    private final String lowerDescription;

    /**
     * Title and artist are lowercased once here, so the song must have non-null values, and later
     * changes to them do not affect matching.
     */
    public MusicItem(Music music) {
        this.music = music;
        this.lowerName = music.getTitle().toLowerCase();
        this.lowerDescription = music.getArtist().toLowerCase();
    }

    @Override // app.musiclist.ListItem
    public boolean isSong() {
        return true;
    }

    @Override // app.musiclist.ListItem
    public boolean matches(String filterText) {
        return this.lowerName.contains(filterText) || this.lowerDescription.contains(filterText);
    }

    public Music getMusic() {
        return music;
    }

    /**
     * Equality and the hash follow the wrapped Music, so two rows for equal songs count as the
     * same.
     */
    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o != null && MusicItem.class == o.getClass()) {
                MusicItem that = (MusicItem) o;
                Music m1 = this.music;
                Music m2 = that.music;
                return m1 != null ? m1.equals(m2) : m2 == null;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Music music = this.music;
        if (music != null) {
            return music.hashCode();
        }
        return 0;
    }

    @Override // app.musiclist.ListItem
    public String getDescription() {
        return this.music.getArtist();
    }

    @Override // app.musiclist.ListItem
    public String getName() {
        return this.music.getTitle();
    }
}

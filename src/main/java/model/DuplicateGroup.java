package model;

import com.prisario.music.entity.Music;

import java.util.List;

/**
 * Songs that look like copies of one song (same title, artist and length), for
 * ActivityDuplicatedFinder. The first song stands for the group in its header; the rows below list
 * every copy while the group is expanded.
 */
public class DuplicateGroup {

    private final List<Music> musics;
    private boolean expanded = true;

    public DuplicateGroup(List<Music> musics) {
        this.musics = musics;
    }

    /**
     * The song the header shows.
     */
    public Music getMusic() {
        return musics.get(0);
    }

    public int getChildCount() {
        return musics.size();
    }

    public Music getChild(int index) {
        return musics.get(index);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}

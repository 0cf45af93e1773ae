package selection;

import com.prisario.music.entity.Music;

/**
 * Holds which songs of the duplicate list are picked for deleting; the rows of
 * DuplicateFinderAdapter show and toggle it.
 */
public interface DuplicateSelector {

    boolean isSelected(Music music);

    void select(Music music, boolean selected);
}

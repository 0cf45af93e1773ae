/*
 * Concrete playlist edit adapter whose only addition is cover loading: every row passes the
 * default icon for type 2 in non-grid size as its fallback.
 */
package app.ui.adapter;

import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.image.DefaultIcons;
import app.image.ImageLoader;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.List;

public class PlaylistEditAdapter extends PlaylistAdapter {
  public PlaylistEditAdapter(ActivityPlaylistEdit activity, MusicRecyclerView recyclerView, ItemTouchHelper touchHelper, List<MusicSet> musicSets, List<MusicSet> selectedSets) {
    super(activity, recyclerView, touchHelper, musicSets, selectedSets);
  }

  @Override
  protected void bindCover(ImageView imageView, MusicSet musicSet, int position) {
    // The icon arguments are fixed, so the choice ignores the set's id and the position.
    ImageLoader.loadMusicSetCover(imageView, musicSet, DefaultIcons.getIconForTypeAndSize(2, false));
  }
}

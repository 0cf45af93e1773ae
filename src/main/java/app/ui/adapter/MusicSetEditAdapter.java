package app.ui.adapter;

import android.widget.ImageView;

import app.image.DefaultIcons;
import app.image.ImageLoader;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import app.util.FileUtils;

public class MusicSetEditAdapter extends MusicSetAdapter {
  public MusicSetEditAdapter(ActivityMusicSetEdit activity, List<MusicSet> musicSets, List<MusicSet> selectedSets) {
    super(activity, musicSets, selectedSets);
  }

  @Override
  protected void bindCover(ImageView imageView, MusicSet musicSet, int position) {
    // Sets with id -6 get a folder icon chosen by whether their name is a path outside the primary
    // storage. Other sets get the default icon for their id and the current grid mode.
    ImageLoader.loadMusicSetCover(imageView, musicSet, musicSet.getId() == -6 ? DefaultIcons.getFolderIcon(FileUtils.isOutsidePrimaryStorage(musicSet.getName())) : DefaultIcons.getIconForTypeAndSize(musicSet.getId(), grid));
  }
}

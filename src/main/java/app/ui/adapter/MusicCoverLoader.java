/*
 * Changes only how covers load in the inherited FolderListAdapter. Songs load their cover with the
 * hidden-music icon as placeholder, and a folder set gets no image load at all, only a placeholder
 * icon chosen by whether its path is hidden.
 */
package app.ui.adapter;

import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.image.DefaultIcons;
import app.image.ImageLoader;
import app.util.FileUtils;

public class MusicCoverLoader extends FolderListAdapter {
    public MusicCoverLoader(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void loadMusicCover(ImageView imageView, Music music) {
        ImageLoader.loadMusicCoverWithPlaceholder(imageView, music, DefaultIcons.getHiddenMusicIcon());
    }

    @Override
    protected void loadSetCover(ImageView imageView, MusicSet musicSet) {
        ImageLoader.loadPlaceholder(imageView, DefaultIcons.getHiddenFolderIcon(FileUtils.isHidden(musicSet.getPath())));
    }
}

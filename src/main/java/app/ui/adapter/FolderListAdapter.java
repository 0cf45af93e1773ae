/*
 * Turns a LoadRequest into one flat list of rows held in items, draws each row by whether it is a
 * Music or a MusicSet, and reacts to taps on it. setData rebuilds the rows through the recursive
 * addItems, and binding and tapping both read that same list. Tapping a folder replaces the whole
 * list with that folder's songs, so the adapter then shows songs where the folders were. Covers
 * are loaded through two overridable hooks.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityDeletedMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.data.AsyncRunner;
import app.data.MusicDataManager;
import app.dialog.DirectoryRestoreDialog;
import app.image.ImageLoader;
import app.music.MusicSetUtil;
import load.LoadRequest;
import media.adfree.music.mp3player.R;
import theme.ThemeManager;

/**
 * A list of folders, sets and songs (the hidden folders screen). Folder sets (with a path) show
 * their folder name and path, other sets their name and song count and only when they have songs,
 * songs their title and artist. Subclasses choose the pictures. Tapping a folder lists its songs,
 * tapping a song offers to restore it (DirectoryRestoreDialog), and the hidden songs (-18) open the
 * deleted songs screen.
 */
public class FolderListAdapter extends RecyclerView.Adapter<FolderListAdapter.FolderHolder> {

    protected final BaseActivity activity;
    /**
     * Each entry is a Music or a MusicSet, because addItems drops any other value; the casts in
     * onBindViewHolder and open rely on that.
     */
    private final List<Object> items = new ArrayList<>();

    public FolderListAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The rows are the request's first value, then its second; each is a MusicSet, a Music or a
     * list of them.
     */
    public void setData(LoadRequest request) {
        // Rows from an earlier call are cleared first, so repeated calls do not pile up.
        items.clear();
        addItems(request.getFirst());
        addItems(request.getSecond());
        notifyDataSetChanged();
    }

    private void addItems(Object value) {
        if (value instanceof List) {
            // Nested lists are flattened in order; a list of two sets followed by a single song
            // gives three rows.
            for (Object item : (List<?>) value) addItems(item);
        } else if (value instanceof Music) {
            items.add(value);
        } else if (value instanceof MusicSet) {
            MusicSet set = (MusicSet) value;
            // A folder set is kept even with no songs, while a set without a path and with a count
            // of 0 is left out.
            if (set.getPath() != null || set.getMusicCount() > 0) items.add(set);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected void loadMusicCover(ImageView imageView, Music music) {
        ImageLoader.loadMusicCover(imageView, music);
    }

    protected void loadSetCover(ImageView imageView, MusicSet musicSet) {
        ImageLoader.loadMusicSetCoverDefault(imageView, musicSet, 0);
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.folder_list_item, parent, false);
        ThemeManager.getInstance().applyTheme(view);
        return new FolderHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderHolder holder, int position) {
        Object item = items.get(position);
        // The listener is set on every bind because holders are reused, and the lambda captures
        // the item at this position.
        holder.itemView.setOnClickListener(v -> open(item));
        if (item instanceof Music) {
            Music music = (Music) item;
            holder.titleView.setText(music.getTitle());
            holder.subtitleView.setText(music.getArtist());
            loadMusicCover(holder.imageView, music);
        } else {
            MusicSet set = (MusicSet) item;
            if (set.getPath() != null) {
                // The title is the last path segment, so a set with path /storage/Music/Rock shows
                // Rock above the full path.
                holder.titleView.setText(new File(set.getPath()).getName());
                holder.subtitleView.setText(set.getPath());
            } else {
                holder.titleView.setText(set.getId() == -18 ? activity.getString(R.string.hidden_songs) : set.getName());
                holder.subtitleView.setText(MusicSetUtil.formatSongCount(set.getMusicCount()));
            }
            loadSetCover(holder.imageView, set);
        }
    }

    private void open(Object item) {
        if (item instanceof Music) {
            DirectoryRestoreDialog.newInstance((Music) item).show(activity.getSupportFragmentManager(), null);
        } else if (((MusicSet) item).getId() == -18) {
            ActivityDeletedMusic.start(activity);
        } else {
            // The song list is loaded off the main thread; items is changed only back on the UI
            // thread, where binding also reads it.
            AsyncRunner.execute(() -> {
                List<Music> songs = MusicDataManager.getInstance().getMusicList((MusicSet) item);
                activity.runOnUiThread(() -> {
                    // The folder rows are replaced by its songs, so a later tap on one of these
                    // rows opens the restore dialog.
                    items.clear();
                    items.addAll(songs);
                    notifyDataSetChanged();
                });
            });
        }
    }

    public static class FolderHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView titleView;
        final TextView subtitleView;

        FolderHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            subtitleView = itemView.findViewById(R.id.music_item_artist);
        }
    }
}

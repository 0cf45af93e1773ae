/*
 * Shows the queue list it is handed and rebinds every row whenever that list or the playing song
 * changes. Each holder remembers the song it was last bound to, and one click listener serves the
 * row, the favourite and the remove views, so the callback has to tell them apart by the view it
 * receives.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;

import java.util.List;

import app.callback.ItemClickCallback;
import media.adfree.music.mp3player.R;
import theme.ThemeManager;

/**
 * The play queue on the lock screen: title, artist, favourite and remove buttons per song, the
 * playing song in the theme colour. Clicks on a row, its favourite or its remove button go to the
 * {@link ItemClickCallback} with the clicked view and the row's position.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.QueueHolder> {

    private static final int TITLE_COLOR = Color.WHITE;
    private static final int ARTIST_COLOR = 0x99FFFFFF;

    private final LayoutInflater inflater;
    /**
     * Kept as given rather than copied; null means no rows.
     */
    private List<Music> musics;
    private Music currentMusic;
    /**
     * While null, every click is ignored.
     */
    private ItemClickCallback<Music> itemClickCallback;

    /**
     * @param context  the screen the rows show on (rows are inflated with {@code inflater})
     */
    public QueueAdapter(Context context, LayoutInflater inflater) {
        // The context is not kept; rows are built only with the inflater.
        this.inflater = inflater;
    }

    public void setItemClickCallback(ItemClickCallback<Music> itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    public void setMusics(List<Music> musics) {
        this.musics = musics;
        notifyDataSetChanged();
    }

    public void setCurrentMusic(Music currentMusic) {
        // Every row is rebound, since the old and new playing rows can be anywhere in the list.
        this.currentMusic = currentMusic;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return musics == null ? 0 : musics.size();
    }

    @Override
    public QueueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QueueHolder(inflater.inflate(R.layout.lock_queue_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(QueueHolder holder, int position) {
        Music music = musics.get(position);
        holder.music = music;
        holder.titleView.setText(music.getTitle());
        holder.artistView.setText(music.getArtist());
        holder.favoriteButton.setSelected(music.isFavorite());
        // Matched with equals, not identity, so an equal copy of the playing song is still
        // highlighted.
        if (music.equals(currentMusic)) {
            int color = ThemeManager.getInstance().getCurrentTheme().getColor();
            holder.titleView.setTextColor(color);
            holder.artistView.setTextColor(color);
        } else {
            // Both colours are reset here because a recycled holder may still carry the accent
            // colour of the row it showed before.
            holder.titleView.setTextColor(TITLE_COLOR);
            holder.artistView.setTextColor(ARTIST_COLOR);
        }
    }

    public class QueueHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleView;
        final TextView artistView;
        final View favoriteButton;
        Music music;

        QueueHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            favoriteButton = itemView.findViewById(R.id.music_item_favorite);
            itemView.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            itemView.findViewById(R.id.music_item_remove).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickCallback != null) {
                // The position is read at click time, so it follows moves, and it can be
                // RecyclerView.NO_POSITION while the row is being removed.
                itemClickCallback.onItemClick(music, v, getAdapterPosition());
            }
        }
    }
}

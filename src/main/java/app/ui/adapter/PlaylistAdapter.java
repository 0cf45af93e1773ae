/*
 * Lists playlists for an edit screen where rows can be selected and reordered by dragging a
 * handle. Selection goes into a collection shared with the activity, which is told after each
 * toggle. The caller supplies the ItemTouchHelper, and the handle's touch starts it. Each move
 * swaps the list in place, and a task 1500 ms later renumbers every playlist's sort value by
 * position, saves it in the background and sends a count update event. When a drag ends, the
 * holder refreshes the whole list once the RecyclerView is not mid-layout.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.CountUpdateEvent;
import app.audio.AudioController;
import app.music.MusicSetUtil;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import media.adfree.music.mp3player.R;

import app.drag.ItemMoveAdapter;
import app.drag.ItemTouchViewHolder;

import app.theme.NativeAdListener;
import app.theme.Theme;
import theme.ThemeManager;

import app.task.TaskScheduler;
import app.data.AsyncRunner;
import app.data.MusicDataManager;
import app.util.CollectionUtil;

public abstract class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistHolder> implements ItemMoveAdapter, NativeAdListener {
  protected LayoutInflater inflater;
  protected final ActivityPlaylistEdit activity;
  protected final MusicRecyclerView recyclerView;
  protected final ItemTouchHelper touchHelper;
  protected final List<MusicSet> musicSets;
  protected final Collection<MusicSet> selectedSets;

  public PlaylistAdapter(ActivityPlaylistEdit activity, MusicRecyclerView recyclerView, ItemTouchHelper touchHelper, List<MusicSet> musicSets, Collection<MusicSet> selectedSets) {
    this.inflater = activity.getLayoutInflater();
    this.activity = activity;
    this.recyclerView = recyclerView;
    this.touchHelper = touchHelper;
    this.musicSets = musicSets;
    this.selectedSets = selectedSets;
  }

  public class PlaylistHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder, View.OnClickListener, View.OnTouchListener {
    public ImageView coverView, checkBox, dragView;
    public TextView titleView, extraView;
    public MusicSet musicSet;
    // Refreshes the list once the RecyclerView is no longer computing its layout
    public Runnable refreshRunnable = new Runnable() {

      @Override
      public void run() {
        if (!recyclerView.isComputingLayout()) {
          notifyDataSetChanged();
        } else {
          recyclerView.removeCallbacks(this);
          recyclerView.postDelayed(this, 100);
        }
      }
    };

    @Override
    public void onItemClear() {
      itemView.setAlpha(1.0f);
      // Runs at once when possible, rebinding all rows after the drag settles.
      refreshRunnable.run();

    }

    @Override
    public void onItemSelected() {
      itemView.setAlpha(0.8f);
    }

    public PlaylistHolder(View itemView) {
      super(itemView);
      checkBox = itemView.findViewById(R.id.music_item_checkbox);
      // Not clickable, so taps fall through to the row's click listener.
      checkBox.setClickable(false);
      dragView = itemView.findViewById(R.id.music_item_drag);
      coverView = itemView.findViewById(R.id.music_item_album);
      titleView = itemView.findViewById(R.id.music_item_title);
      extraView = itemView.findViewById(R.id.music_item_extra);
      itemView.setOnClickListener(this);
      // Every row gets the handle listener, since this adapter has no switch to turn drag off.
      dragView.setOnTouchListener(this);
    }

    public void bind(MusicSet musicSet, int position) {
      this.musicSet = musicSet;
      bindCover(musicSet, position);

      titleView.setText(musicSet.getName());
      extraView.setText(MusicSetUtil.formatTrackCount(musicSet.getMusicCount()));

      checkBox.setSelected(selectedSets.contains(musicSet));
    }

    public void bindCover(MusicSet musicSet, int position) {
      PlaylistAdapter.this.bindCover(coverView, musicSet, position);
    }

    @Override
    public void onClick(View view) {
      checkBox.setSelected(!checkBox.isSelected());
      if (checkBox.isSelected()) {
        selectedSets.add(musicSet);
      } else {
        selectedSets.remove(musicSet);
      }
      activity.updateSelectionState();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // A drag starts only when an item animator exists and is idle, so with no animator set
        // nothing drags; the down event is consumed either way.
        if (itemAnimator != null && !itemAnimator.isRunning()) {
          touchHelper.startDrag(this);
        }
        return true;
      }
      return false;
    }
  }

  @Override
  public void onItemMove(final int fromPosition, final int toPosition) {
    // Moves to or from an index outside the list are ignored.
    if (CollectionUtil.isOutOfRange(musicSets, fromPosition) || CollectionUtil.isOutOfRange(musicSets, toPosition)) {
      return;
    }
    Collections.swap(musicSets, fromPosition, toPosition);
    TaskScheduler.schedule("updateListSort", new Runnable() {
      @Override
      public void run() {
        // Copied when the task fires, so the background write sees a fixed order.
        final List<MusicSet> copy = new ArrayList<>(musicSets);
        int i = 0;
        for (MusicSet musicSet : copy) {
          // Sort values are 1-based in the new order; for example A, B, C become 1, 2, 3. The
          // shared MusicSet objects themselves are changed.
          musicSet.setSort(++i);
        }
        AsyncRunner.execute(new Runnable() {
          @Override
          public void run() {
            MusicDataManager.getInstance().updatePlaylistSort(copy);
            AudioController.getInstance().notifyListenersObject(new CountUpdateEvent());
          }
        });
      }
    }, 1500);
  }

  @Override
  public void onBindViewHolder(PlaylistHolder holder, int position) {
    ThemeManager.getInstance().applyTheme(holder.itemView, this);
    holder.bind(musicSets.get(position), position);
  }

  protected abstract void bindCover(ImageView imageView, MusicSet musicSet, int position);

  @Override
  public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(inflater.inflate(R.layout.activity_playlist_edit_item, parent, false));
  }

  protected PlaylistHolder createHolder(View itemView) {
    return new PlaylistHolder(itemView);
  }

  @Override
  public int getItemCount() {
    return CollectionUtil.size(musicSets);
  }

  @Override
  public long getItemId(int position) {
    // Ids are plain positions, so they change whenever a row is dragged.
    return position;
  }

  @Override
  public boolean applyTheme(Theme theme, Object tag, View child) {
    // Returns false for every tag, so this adapter handles no theme tags itself.
    return false;
  }

}

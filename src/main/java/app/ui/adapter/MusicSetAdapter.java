/*
 * Lists music sets as selectable list rows or grid cells for a multi-select edit screen, using a
 * selection collection shared with the activity. The grid flag picks the view type and therefore
 * the layout, and subclasses supply the cover image through bindCover. Each bind first applies the
 * theme with this adapter as listener, so views tagged "selectBox2" get a checkbox drawable built
 * from the theme, and then fills in the text and checkbox state. Clicks toggle membership in the
 * shared collection and ask the activity to refresh its select state.
 */
package app.ui.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.graphics.TintHelper;
import app.music.MusicSetUtil;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.Collection;
import java.util.List;

import media.adfree.music.mp3player.R;

import app.theme.NativeAdListener;
import app.theme.SkinColorUtils;
import app.theme.Theme;
import theme.ThemeManager;

import app.util.CollectionUtil;
import app.rennovio.ColorUtils;
import util.ViewUtils;

public abstract class MusicSetAdapter extends RecyclerView.Adapter<MusicSetAdapter.MusicSetHolder> implements NativeAdListener {
  protected final LayoutInflater inflater;
  protected final ActivityMusicSetEdit activity;
  protected final List<MusicSet> musicSets;
  protected final Collection<MusicSet> selectedSets;
  /**
   * Read by getItemViewType at bind time; setGrid alone does not rebind existing items.
   */
  public boolean grid;


  public MusicSetAdapter(ActivityMusicSetEdit activity, List<MusicSet> musicSets, Collection<MusicSet> selectedSets) {
    this.inflater = activity.getLayoutInflater();
    this.activity = activity;
    this.musicSets = musicSets;
    this.selectedSets = selectedSets;
  }

  public class MusicSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView artistView;
    public TextView countView;
    public ImageView checkBox;
    public ImageView coverView;
    public TextView titleView;
    public MusicSet musicSet;

    public MusicSetHolder(View itemView) {
      super(itemView);
      checkBox = itemView.findViewById(R.id.music_item_checkbox);
      // Not clickable, so taps on the checkbox reach the row's click listener, which owns the
      // toggle.
      checkBox.setClickable(false);
      coverView = itemView.findViewById(R.id.music_item_image);

      titleView = itemView.findViewById(R.id.music_item_title);
      artistView = itemView.findViewById(R.id.music_item_artist);
      countView = itemView.findViewById(R.id.music_item_count);

      itemView.setOnClickListener(this);
    }

    public void bind(MusicSet musicSet, int position) {
      this.musicSet = musicSet;
      bindCover(musicSet, position);
      if (countView != null) {
        // Hidden by default and shown only in the id -6 branch, so a recycled row no longer shows
        // a stale count.
        ViewUtils.setGone(countView, true);
      }

      // Folders show their directory name and full path
      if (this.musicSet.getId() == -6) {
        // Example: name "/storage/music/Rock" gives title "Rock", with the full path as the
        // subtitle.
        titleView.setText(new File(this.musicSet.getName()).getName());
        artistView.setText(this.musicSet.getName());
        if (countView != null) {
          countView.setText(MusicSetUtil.formatTrackCount(this.musicSet.getMusicCount()));
          countView.setVisibility(View.VISIBLE);
        }
      } else {
        titleView.setText(this.musicSet.getName());
        artistView.setText(MusicSetUtil.formatSetSubtitle(this.musicSet));
      }

      checkBox.setSelected(selectedSets.contains(this.musicSet));
    }

    public void bindCover(MusicSet musicSet, int position) {
      MusicSetAdapter.this.bindCover(coverView, musicSet, position);
    }

    @Override
    public void onClick(View view) {
      // The checkbox state is flipped first and then decides whether the set is added to or
      // removed from the shared collection.
      checkBox.setSelected(!checkBox.isSelected());
      if (checkBox.isSelected()) {
        selectedSets.add(musicSet);
      } else {
        selectedSets.remove(musicSet);
      }
      activity.updateSelectState();
    }
  }

  @Override
  public void onBindViewHolder(MusicSetHolder holder, int position) {
    ThemeManager.getInstance().applyTheme(holder.itemView, this);
    holder.bind(musicSets.get(position), position);
  }

  protected abstract void bindCover(ImageView imageView, MusicSet musicSet, int position);

  @Override
  public MusicSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // View type 1 inflates the list layout; any other type, which is 2 in grid mode, inflates the
    // grid layout.
    return createHolder(inflater.inflate((viewType == 1) ? R.layout.activity_music_set_edit_item : R.layout.activity_music_set_edit_grid, parent, false));
  }

  protected MusicSetHolder createHolder(View itemView) {
    return new MusicSetHolder(itemView);
  }

  public void setGrid(boolean grid) {
    this.grid = grid;
  }

  @Override
  public int getItemCount() {
    return CollectionUtil.size(musicSets);
  }

  @Override
  public long getItemId(int position) {
    // Ids are plain positions, so they change whenever items move.
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    return grid ? 2 : 1;
  }

  @Override
  public boolean applyTheme(Theme theme, Object tag, View child) {
    // Handles only views tagged "selectBox2" and returns true for them even when the view is not
    // an ImageView; every other tag returns false.
    if ("selectBox2".equals(tag)) {
      if (child instanceof ImageView) {
        Drawable shadowDrawable = activity.getResources().getDrawable(R.drawable.vector_multi_select_unselected_bg);
        Drawable iconDrawable = activity.getResources().getDrawable(R.drawable.vector_multi_select_unselected);
        TintHelper.setTintList(shadowDrawable, ColorStateList.valueOf(0x33000000));
        TintHelper.setTintList(iconDrawable, ColorStateList.valueOf(SkinColorUtils.adjustColor(theme.getTextColor())));
        // The unselected look stacks a black backing at alpha 0x33 under the icon, which is tinted
        // from the theme's text color.
        LayerDrawable norLayer = new LayerDrawable(new Drawable[]{shadowDrawable, iconDrawable});
        Drawable selector = activity.getResources().getDrawable(R.drawable.vector_multi_select_selected);
        TintHelper.setTintList(selector, ColorStateList.valueOf(theme.getColor()));
        StateListDrawable selectorList = new StateListDrawable();
        // StateListDrawable uses the first entry whose state set matches, so the selected entry is
        // added ahead of the normal one.
        selectorList.addState(ColorUtils.STATE_SELECTED, selector);
        selectorList.addState(ColorUtils.STATE_NORMAL, norLayer);
        selectorList.setState(ColorUtils.STATE_NORMAL);
        ((ImageView) child).setImageDrawable(selectorList);
      }
      return true;
    }
    return false;
  }
}
